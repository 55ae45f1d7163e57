// Stand-in for Replication's MatterNetwork: a block network sorting its members into matter holders, chip suppliers and replicators, with tasks and FE.
package com.buuz135.replication.network;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.network.IMatterTanksConsumer;
import com.buuz135.replication.api.network.IMatterTanksSupplier;
import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.block.tile.ChipStorageBlockEntity;
import com.buuz135.replication.block.tile.ReplicatorBlockEntity;
import com.buuz135.replication.network.task.ReplicationTaskManager;
import com.buuz135.replication.util.ReplicationEnergyStorage;
import com.hrznstudio.titanium.block_network.Network;
import com.hrznstudio.titanium.block_network.element.NetworkElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class MatterNetwork extends Network {

    public static final int ENERGY_CAPACITY = 100_000;

    private List<NetworkElement> chipSuppliers = new ArrayList<>();
    private List<NetworkElement> replicators = new ArrayList<>();
    private List<NetworkElement> matterStacksHolders = new ArrayList<>();
    /** Members not sorted yet (their block entity was not there or not loaded when they joined). */
    private List<NetworkElement> queueNetworkElements = new ArrayList<>();
    private final ReplicationTaskManager taskManager = new ReplicationTaskManager();
    private final ReplicationEnergyStorage energyStorage = new ReplicationEnergyStorage(ENERGY_CAPACITY);

    public MatterNetwork(String id) {
        super(id);
    }

    public List<NetworkElement> getChipSuppliers() {
        return chipSuppliers;
    }

    public List<NetworkElement> getReplicators() {
        return replicators;
    }

    public List<NetworkElement> getMatterStacksHolders() {
        return matterStacksHolders;
    }

    public ReplicationTaskManager getTaskManager() {
        return taskManager;
    }

    public ReplicationEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    /** Tells clients about the task; nothing to do in the stand-in game. */
    public void onTaskValueChanged(IReplicationTask task, ServerLevel level) {
    }

    /** Tells clients about the network's matter of this type; nothing to do in the stand-in game. */
    public void onTankValueChanged(IMatterType type) {
    }

    /** Removes the pending task and puts the matter it holds for its workers back into the holders' tanks. */
    public void cancelTask(String taskId, Level level) {
        IReplicationTask task = taskManager.getPendingTasks().remove(taskId);
        if (task == null) return;
        List<IMatterTank> tanks = holderTanks();
        for (List<MatterStack> stacks : task.getStoredMatterStack().values()) {
            for (MatterStack stack : stacks) {
                double left = stack.getAmount();
                for (IMatterTank tank : tanks) {
                    if (left <= 0) break;
                    left -= tank.fill(new MatterStack(stack.getMatterType(), left), IFluidHandler.FluidAction.EXECUTE);
                }
                onTankValueChanged(stack.getMatterType());
            }
        }
        task.getStoredMatterStack().clear();
    }

    /** The tanks of the network's loaded matter holders, highest priority first. */
    public List<IMatterTank> holderTanks() {
        List<BlockEntity> holders = new ArrayList<>();
        for (NetworkElement element : matterStacksHolders) {
            Level level = element.getLevel();
            if (level == null || !level.isLoaded(element.getPos())) continue;
            BlockEntity be = level.getBlockEntity(element.getPos());
            if (be instanceof IMatterTanksSupplier && !holders.contains(be)) holders.add(be);
        }
        holders.sort(Comparator.comparingInt(be -> be instanceof IMatterTanksConsumer c ? -c.getPriority() : 0));
        List<IMatterTank> tanks = new ArrayList<>();
        for (BlockEntity be : holders) {
            tanks.addAll(((IMatterTanksSupplier) be).getTanks());
        }
        return tanks;
    }

    @Override
    public void addElement(NetworkElement element) {
        super.addElement(element);
        if (!queueNetworkElements.contains(element)) {
            queueNetworkElements.add(element);
        }
        sortQueuedElements();
    }

    @Override
    public void removeElement(NetworkElement element) {
        super.removeElement(element);
        chipSuppliers.remove(element);
        replicators.remove(element);
        matterStacksHolders.remove(element);
        queueNetworkElements.remove(element);
    }

    @Override
    public void onMergedWith(Network other) {
        if (other instanceof MatterNetwork matter) {
            taskManager.getPendingTasks().putAll(matter.getTaskManager().getPendingTasks());
            energyStorage.receiveEnergy(matter.getEnergyStorage().getEnergyStored(), false);
        }
    }

    @Override
    public void update(Level level) {
        sortQueuedElements();
    }

    /** Sorts queued members whose block entity is loaded by what that block entity is. */
    private void sortQueuedElements() {
        for (NetworkElement element : new ArrayList<>(queueNetworkElements)) {
            Level level = element.getLevel();
            if (level == null || !level.isLoaded(element.getPos())) continue;
            BlockEntity be = level.getBlockEntity(element.getPos());
            if (be == null) continue;
            queueNetworkElements.remove(element);
            if (be instanceof IMatterTanksSupplier && !matterStacksHolders.contains(element)) {
                matterStacksHolders.add(element);
            }
            if (be instanceof ChipStorageBlockEntity && !chipSuppliers.contains(element)) {
                chipSuppliers.add(element);
            }
            if (be instanceof ReplicatorBlockEntity && !replicators.contains(element)) {
                replicators.add(element);
            }
        }
    }
}
