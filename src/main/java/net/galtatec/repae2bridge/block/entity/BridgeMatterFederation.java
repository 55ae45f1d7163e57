/*
 * Walks the matter holders of a Replication network and sums, drains or fills one matter type
 * across their tanks. forEachLocalHolder filters the network's holders. localHolders gathers that
 * filtered set into a list. The list can then be passed as the Iterable to sumPhysicalMatter,
 * drainPhysicalMatter and fillPhysicalMatter. Those three methods visit holders and their tanks in
 * order, skip Ae2MatterTank instances, and count amounts as longs. Drain and fill stop as soon as
 * the request is met. No state is kept between calls.
 */
package net.galtatec.repae2bridge.block.entity;

import appeng.api.parts.IPartHost;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.network.IMatterTanksSupplier;
import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.block_network.element.NetworkElement;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.galtatec.repae2bridge.ae2.Ae2MatterTank;
import net.galtatec.repae2bridge.parts.CableRepAe2BridgePart;

/**
 * Physical matter iteration for a Replication network (holders, drain/fill).
 * AE2 tank proxies are excluded.
 * Federation across peer networks lives in {@link BridgeDeviceFederation}.
 */
public final class BridgeMatterFederation {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private BridgeMatterFederation() {}

    /**
     * A null network makes no consumer calls. Otherwise each holder that passes the filters is
     * handed over once, in the network's order.
     */
    public static void forEachLocalHolder(MatterNetwork network, BlockPos selfPos, Consumer<NetworkElement> consumer) {
        if (network == null) {
            return;
        }
        // The LinkedHashSet keeps first-seen order and rejects repeats, so a holder listed twice
        // reaches the consumer once.
        Set<NetworkElement> seen = new LinkedHashSet<>();
        for (NetworkElement element : network.getMatterStacksHolders()) {
            if (!seen.add(element)) {
                continue;
            }
            // Holders at unloaded positions are skipped before any block entity lookup is made for
            // them.
            if (!element.getLevel().isLoaded(element.getPos())) {
                continue;
            }
            // A null selfPos excludes no position. Otherwise the caller's own block is left out.
            if (selfPos != null && element.getPos().equals(selfPos)) {
                continue;
            }

            BlockEntity tile = element.getLevel().getBlockEntity(element.getPos());
            // Holders that are bridge block entities are not passed on.
            if (tile instanceof RepAE2BridgeBlockEntity) {
                continue;
            }
            // A part host is dropped if any of the six faces carries a CableRepAe2BridgePart.
            // Other part hosts still go to the consumer.
            if (tile instanceof IPartHost host) {
                boolean hasCableBridge = false;
                for (Direction face : Direction.values()) {
                    if (host.getPart(face) instanceof CableRepAe2BridgePart) {
                        hasCableBridge = true;
                        break;
                    }
                }
                if (hasCableBridge) {
                    continue;
                }
            }
            consumer.accept(element);
        }
    }

    public static List<NetworkElement> localHolders(MatterNetwork network, BlockPos selfPos) {
        List<NetworkElement> out = new ArrayList<>();
        forEachLocalHolder(network, selfPos, out::add);
        return out;
    }

    /**
     * Holders whose block entity does not supply matter tanks add nothing. Empty tanks, tanks of
     * another type and Ae2MatterTank instances are skipped too, so an empty holder list gives 0.
     */
    public static long sumPhysicalMatter(Iterable<NetworkElement> holders, IMatterType type) {
        long amount = 0L;
        for (NetworkElement element : holders) {
            BlockEntity tile = element.getLevel().getBlockEntity(element.getPos());
            if (tile instanceof IMatterTanksSupplier supplier) {
                for (IMatterTank tank : supplier.getTanks()) {
                    if (tank instanceof Ae2MatterTank) {
                        continue;
                    }
                    if (!tank.getMatter().isEmpty() && tank.getMatter().getMatterType().equals(type)) {
                        amount += (long) tank.getMatterAmount();
                    }
                }
            }
        }
        return amount;
    }

    /**
     * Returns 0 for a non-positive amount or a null type. Tanks are visited in holder order until
     * remaining reaches 0. When simulating, each tank is asked on its own, since nothing is really
     * removed.
     */
    public static long drainPhysicalMatter(Iterable<NetworkElement> holders, IMatterType type, long amount, boolean simulate) {
        if (amount <= 0L || type == null) {
            return 0L;
        }
        long remaining = amount;
        long drainedTotal = 0L;
        for (NetworkElement element : holders) {
            if (remaining <= 0L) {
                break;
            }
            BlockEntity tile = element.getLevel().getBlockEntity(element.getPos());
            if (tile instanceof IMatterTanksSupplier supplier) {
                for (IMatterTank tank : supplier.getTanks()) {
                    if (remaining <= 0L) {
                        break;
                    }
                    if (tank instanceof Ae2MatterTank) {
                        continue;
                    }
                    MatterStack content = tank.getMatter();
                    if (content.isEmpty() || !content.getMatterType().equals(type)) {
                        continue;
                    }
                    // Only whole units are asked for, so no fraction is drained without being counted.
                    // Example: request 100, the first tank holds 60.5, so it gives 60 (keeping 0.5)
                    // and the next tank is asked for 40.
                    MatterStack drained = tank.drain(
                            new MatterStack(type, Math.min(remaining, Math.floor(content.getAmount()))),
                            simulate ? IFluidHandler.FluidAction.SIMULATE : IFluidHandler.FluidAction.EXECUTE
                    );
                    // Only the whole part of what the tank reports is counted. A drain below 1
                    // unit adds nothing and leaves remaining unchanged.
                    long got = (long) Math.floor(drained.getAmount());
                    if (got > 0L) {
                        drainedTotal += got;
                        remaining -= got;
                    }
                }
            }
        }
        return drainedTotal;
    }

    /**
     * Uses the same guards and early stop as the drain. The matter type of each tank is not
     * checked here, so whether a tank accepts the type is left to its own fill.
     */
    public static long fillPhysicalMatter(Iterable<NetworkElement> holders, IMatterType type, long amount, boolean simulate) {
        if (amount <= 0L || type == null) {
            return 0L;
        }
        long remaining = amount;
        long filledTotal = 0L;
        for (NetworkElement element : holders) {
            if (remaining <= 0L) {
                break;
            }
            BlockEntity tile = element.getLevel().getBlockEntity(element.getPos());
            if (tile instanceof IMatterTanksSupplier supplier) {
                for (IMatterTank tank : supplier.getTanks()) {
                    if (remaining <= 0L) {
                        break;
                    }
                    if (tank instanceof Ae2MatterTank) {
                        continue;
                    }
                    // Only whole units are offered, as in the drain: a tank with room for 30.9 is
                    // given 30, so no fraction is placed without being counted.
                    double room = tank.fill(new MatterStack(type, remaining), IFluidHandler.FluidAction.SIMULATE);
                    double filled = tank.fill(
                            new MatterStack(type, Math.floor(room)),
                            simulate ? IFluidHandler.FluidAction.SIMULATE : IFluidHandler.FluidAction.EXECUTE
                    );
                    // The whole-unit count is what moves the totals. For example, with 100
                    // requested, a first tank taking 30 leaves 70 for the next one.
                    long got = (long) Math.floor(filled);
                    if (got > 0L) {
                        filledTotal += got;
                        remaining -= got;
                    }
                }
            }
        }
        return filledTotal;
    }
}
