/*
 * Injects at the head of Replication's pipe connection check so a pipe reports a connection on any
 * side where the neighbouring block holds a bridge part facing back at the pipe. Otherwise the
 * original check runs unchanged.
 */
package net.galtatec.repae2bridge.mixin;

import com.buuz135.replication.block.MatterPipeBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.galtatec.repae2bridge.parts.CableRepAe2BridgePart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes Replication pipes report a connection toward an adjacent {@link CableRepAe2BridgePart}
 * that faces them (server side only).
 */
@Mixin(value = MatterPipeBlock.class, remap = false)
public abstract class MatterPipeBlockMixin {

    @Inject(method = "getConnectionType", at = @At("HEAD"), cancellable = true)
    private void repae2bridge$cableBridgePart(Level world, BlockPos pos, Direction direction, BlockState state,
            CallbackInfoReturnable<Boolean> cir) {
        // A null world or a client world skips the lookup, so the original result stands there.
        if (world == null || world.isClientSide()) {
            return;
        }

        BlockPos relative = pos.relative(direction);
        // The part sits in the neighbour block, and it must face back toward this pipe, hence the
        // opposite direction.
        if (CableRepAe2BridgePart.hasBridgePartFacing(world, relative, direction.getOpposite())) {
            cir.setReturnValue(true);
        }
    }
}
