// Stand-in for Minecraft's TooltipComponent: marker for data shown as an image in a tooltip.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
