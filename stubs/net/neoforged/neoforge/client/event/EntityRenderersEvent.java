// Stand-in for NeoForge's EntityRenderersEvent: the renderer registration event; keeps the block entity renderer providers.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    public static class RegisterRenderers extends EntityRenderersEvent {
        public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> blockEntityRenderers = new LinkedHashMap<>();

        public <T extends BlockEntity, S extends BlockEntityRenderState> void registerBlockEntityRenderer(
                BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
            blockEntityRenderers.put(type, provider);
        }

        /** Builds the renderer registered for the type, as the client does when it loads its renderers. */
        @SuppressWarnings("unchecked")
        public <T extends BlockEntity, S extends BlockEntityRenderState> BlockEntityRenderer<T, S> create(BlockEntityType<T> type) {
            // create and the public map exist only in this stub, not in NeoForge; a type with no
            // registered renderer gives a null provider, so the next line throws
            // NullPointerException.
            var provider = (BlockEntityRendererProvider<T, S>) blockEntityRenderers.get(type);
            return provider.create(new BlockEntityRendererProvider.Context(new ItemModelResolver()));
        }
    }
}
