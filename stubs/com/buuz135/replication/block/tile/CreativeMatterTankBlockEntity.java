// Stand-in for Replication's creative matter tank: its matter type, once set by a fill, never runs out.
package com.buuz135.replication.block.tile;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class CreativeMatterTankBlockEntity extends BaseMatterTankBlockEntity<CreativeMatterTankBlockEntity> {

    public static final double CAPACITY = 256_000;

    public CreativeMatterTankBlockEntity(BlockPos pos, BlockState state) {
        super(ReplicationRegistry.Blocks.CREATIVE_MATTER_TANK.getTileType(), pos, state, new CreativeTank());
    }

    /** Always full of its type: a fill picks the type (and voids the matter), drains never lower it. */
    private static final class CreativeTank implements IMatterTank {
        private IMatterType type = MatterType.EMPTY;

        @Override
        public MatterStack getMatter() {
            return type.equals(MatterType.EMPTY) ? MatterStack.EMPTY : new MatterStack(type, CAPACITY);
        }

        @Override
        public double getMatterAmount() {
            return getMatter().getAmount();
        }

        @Override
        public double getCapacity() {
            return CAPACITY;
        }

        @Override
        public boolean isMatterValid(MatterStack stack) {
            return stack != null && !stack.isEmpty();
        }

        @Override
        public double fill(MatterStack resource, IFluidHandler.FluidAction action) {
            if (!isMatterValid(resource)) return 0;
            if (action.execute()) {
                type = resource.getMatterType();
            }
            return resource.getAmount();
        }

        @Override
        public MatterStack drain(double maxDrain, IFluidHandler.FluidAction action) {
            if (maxDrain <= 0 || type.equals(MatterType.EMPTY)) return MatterStack.EMPTY;
            return new MatterStack(type, maxDrain);
        }

        @Override
        public MatterStack drain(MatterStack resource, IFluidHandler.FluidAction action) {
            if (resource == null || resource.isEmpty() || !type.equals(resource.getMatterType())) return MatterStack.EMPTY;
            return drain(resource.getAmount(), action);
        }
    }
}
