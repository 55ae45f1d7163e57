// Stand-in for NeoForge's RegisterCapabilitiesEvent: posted on the mod bus; registers block capability providers.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    public RegisterCapabilitiesEvent() {
    }

    /** Registers the provider for each of the blocks. */
    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        if (blocks.length == 0) {
            throw new IllegalArgumentException("No blocks given for " + capability);
        }
        for (Block block : blocks) {
            capability.addProvider(block, provider);
        }
    }

    /** Registers a provider for the valid blocks of the type; it answers only for block entities of that type. */
    @SuppressWarnings("unchecked")
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> type,
                                                                  ICapabilityProvider<? super BE, C, T> provider) {
        IBlockCapabilityProvider<T, C> blockProvider = (level, pos, state, blockEntity, context) ->
                blockEntity != null && blockEntity.getType() == type ? provider.getCapability((BE) blockEntity, context) : null;
        for (Block block : type.getValidBlocks()) {
            capability.addProvider(block, blockProvider);
        }
    }
}
