/*
 * Shared view of a bridge host for AE2: it adds priority and action-host roles, a
 * replication-energy feed toggle and its world position.
 */
package net.galtatec.repae2bridge.ae2;

import appeng.api.networking.security.IActionHost;
import appeng.helpers.IPriorityHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface IRepAe2BridgeHost extends IPriorityHost, IActionHost {

    boolean isFeedReplicationEnergy();

    void setFeedReplicationEnergy(boolean feed);

    Level getLevel();

    BlockPos getBlockPos();
}
