// Stand-in for Minecraft's ItemOwner: an entity or block an item is held or shown by.
package net.minecraft.world.entity;

public interface ItemOwner {
}
