// Stand-in for Minecraft's RegistryFriendlyByteBuf: a FriendlyByteBuf that may carry registry ids.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
