// Stand-in for Minecraft's PlacementInfo: how a recipe is placed in the recipe book (unused here).
package net.minecraft.world.item.crafting;

public final class PlacementInfo {
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo();

    private PlacementInfo() {}
}
