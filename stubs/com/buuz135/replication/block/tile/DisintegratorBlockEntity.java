// Stand-in for Replication's DisintegratorBlockEntity: a machine whose output tanks offer matter to its network.
package com.buuz135.replication.block.tile;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterTank;
import com.buuz135.replication.api.network.IMatterTanksConsumer;
import com.buuz135.replication.api.network.IMatterTanksSupplier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class DisintegratorBlockEntity extends NetworkBlockEntity implements IMatterTanksSupplier, IMatterTanksConsumer {

    public static final int TANKS = 4;
    public static final double CAPACITY = 64_000;

    private final List<IMatterTank> tanks = new ArrayList<>();

    public DisintegratorBlockEntity(BlockPos pos, BlockState state) {
        super(ReplicationRegistry.Blocks.DISINTEGRATOR.getTileType(), pos, state);
        for (int i = 0; i < TANKS; i++) {
            tanks.add(new MatterTank(CAPACITY).setOnChange(this::setChanged));
        }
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
