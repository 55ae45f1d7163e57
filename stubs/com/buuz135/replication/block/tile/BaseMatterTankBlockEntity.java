// Stand-in for Replication's BaseMatterTankBlockEntity: a matter tank block whose tanks hold matter for its network.
package com.buuz135.replication.block.tile;

import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.network.IMatterTanksConsumer;
import com.buuz135.replication.api.network.IMatterTanksSupplier;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseMatterTankBlockEntity<T extends BaseMatterTankBlockEntity<T>> extends NetworkBlockEntity
        implements IMatterTanksSupplier, IMatterTanksConsumer {

    private final List<IMatterTank> tanks;

    protected BaseMatterTankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, IMatterTank tank) {
        super(type, pos, state);
        this.tanks = List.of(tank);
    }

    @Override
    public List<? extends IMatterTank> getTanks() {
        return tanks;
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
