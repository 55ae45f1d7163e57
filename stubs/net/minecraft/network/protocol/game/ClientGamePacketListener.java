// Stand-in for Minecraft's client game packet listener: the receiver type of client-bound packets.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
