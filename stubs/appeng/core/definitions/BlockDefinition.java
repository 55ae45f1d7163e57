// Stand-in for AE2's BlockDefinition: an AE2 block, created and put in the block registry on first use.
package appeng.core.definitions;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class BlockDefinition<T extends Block> {
    private final Identifier id;
    private final Function<BlockBehaviour.Properties, T> factory;
    private T block;

    public BlockDefinition(Identifier id, Function<BlockBehaviour.Properties, T> factory) {
        this.id = id;
        this.factory = factory;
    }

    public Identifier id() {
        return id;
    }

    /** The block; made and registered under id the first time (a block already registered there is used). */
    @SuppressWarnings("unchecked")
    public synchronized T block() {
        if (block == null) {
            if (BuiltInRegistries.BLOCK.containsKey(id)) {
                block = (T) BuiltInRegistries.BLOCK.getValue(id);
            } else {
                block = factory.apply(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id)));
                BuiltInRegistries.BLOCK.register(id, block);
            }
        }
        return block;
    }
}
