// Stand-in for Titanium's NetworkElement: a member of a block network at one position of a level.
package com.hrznstudio.titanium.block_network.element;

import com.hrznstudio.titanium.block_network.Network;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public class NetworkElement {

    protected final Level level;
    protected final BlockPos pos;
    private Network network;

    public NetworkElement(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    /** Whether this element links with a neighbouring element in that direction. */
    public boolean canConnectFrom(Direction direction) {
        return true;
    }

    /** The kind of network this element starts when it joins no existing one. */
    public Network createNetwork(String id) {
        return new Network(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NetworkElement other = (NetworkElement) o;
        return level == other.level && Objects.equals(pos, other.pos);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), System.identityHashCode(level), pos);
    }
}
