// Stand-in for Replication's ReplicationTask: a replication order with its workers and their matter reservations.
package com.buuz135.replication.api.task;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.calculation.MatterCompound;
import com.buuz135.replication.calculation.MatterValue;
import com.buuz135.replication.calculation.ReplicationCalculation;
import com.buuz135.replication.network.MatterNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class ReplicationTask implements IReplicationTask {

    private final UUID uuid = UUID.randomUUID();
    private final ItemStack replicatingStack;
    private final int totalAmount;
    private final Mode mode;
    private final BlockPos source;
    private final boolean fromOutside;
    private int currentAmount;
    private final List<Long> replicatorsOnTask = new ArrayList<>();
    private final Map<Long, List<MatterStack>> storedMatterStack = new HashMap<>();

    public ReplicationTask(ItemStack replicatingStack, int totalAmount, Mode mode, BlockPos source, boolean fromOutside) {
        this.replicatingStack = replicatingStack.copy();
        this.totalAmount = totalAmount;
        this.mode = mode;
        this.source = source;
        this.fromOutside = fromOutside;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public ItemStack getReplicatingStack() {
        return replicatingStack;
    }

    @Override
    public int getTotalAmount() {
        return totalAmount;
    }

    @Override
    public int getCurrentAmount() {
        return currentAmount;
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public BlockPos getSource() {
        return source;
    }

    @Override
    public List<Long> getReplicatorsOnTask() {
        return replicatorsOnTask;
    }

    @Override
    public Map<Long, List<MatterStack>> getStoredMatterStack() {
        return storedMatterStack;
    }

    /** A worker may join while units are left unclaimed: one worker for SINGLE, up to maxReplicators for MULTIPLE. */
    @Override
    public boolean canAcceptReplicator(BlockPos pos, int maxReplicators) {
        long key = pos.asLong();
        if (replicatorsOnTask.contains(key)) return false;
        if (currentAmount + replicatorsOnTask.size() >= totalAmount) return false;
        int limit = mode == Mode.SINGLE ? 1 : maxReplicators;
        return replicatorsOnTask.size() < limit;
    }

    @Override
    public void acceptReplicator(BlockPos pos) {
        long key = pos.asLong();
        if (!replicatorsOnTask.contains(key)) {
            replicatorsOnTask.add(key);
        }
    }

    @Override
    public void storeMatterStacksFor(Level level, BlockPos pos, MatterNetwork network) {
        long key = pos.asLong();
        if (storedMatterStack.containsKey(key)) return;
        MatterCompound compound = ReplicationCalculation.getMatterCompound(replicatingStack);
        if (compound == null) {
            storedMatterStack.put(key, new ArrayList<>());
            return;
        }
        List<IMatterTank> tanks = network.holderTanks();
        for (MatterValue value : compound.getValues().values()) {
            if (value.getAmount() <= 0) continue;
            if (drainFrom(tanks, value.getMatter(), value.getAmount(), IFluidHandler.FluidAction.SIMULATE) < value.getAmount()) {
                return;
            }
        }
        List<MatterStack> reserved = new ArrayList<>();
        for (MatterValue value : compound.getValues().values()) {
            if (value.getAmount() <= 0) continue;
            double drained = drainFrom(tanks, value.getMatter(), value.getAmount(), IFluidHandler.FluidAction.EXECUTE);
            reserved.add(new MatterStack(value.getMatter(), drained));
            network.onTankValueChanged(value.getMatter());
        }
        storedMatterStack.put(key, reserved);
    }

    @Override
    public void finalizeReplication(Level level, BlockPos pos, MatterNetwork network) {
        long key = pos.asLong();
        currentAmount++;
        storedMatterStack.remove(key);
        replicatorsOnTask.remove(Long.valueOf(key));
        if (currentAmount >= totalAmount && network != null) {
            network.getTaskManager().getPendingTasks().remove(uuid.toString());
        }
    }

    private static double drainFrom(List<IMatterTank> tanks, IMatterType type, double amount, IFluidHandler.FluidAction action) {
        double left = amount;
        for (IMatterTank tank : tanks) {
            if (left <= 0) break;
            MatterStack in = tank.getMatter();
            if (in == null || in.isEmpty() || !in.getMatterType().equals(type)) continue;
            MatterStack drained = tank.drain(new MatterStack(type, left), action);
            if (drained != null && !drained.isEmpty()) {
                left -= drained.getAmount();
            }
        }
        return amount - left;
    }
}
