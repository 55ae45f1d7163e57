// Stand-in for Minecraft's network Packet: a message for a listener; nothing is sent over a wire.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
