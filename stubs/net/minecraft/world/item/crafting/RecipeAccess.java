// Stand-in for Minecraft's RecipeAccess: what a level offers to look recipes up.
package net.minecraft.world.item.crafting;

public interface RecipeAccess {
}
