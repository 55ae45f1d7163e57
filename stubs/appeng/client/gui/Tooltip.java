// Stand-in for AE2's Tooltip: the lines of a widget's tooltip.
package appeng.client.gui;

import java.util.List;

import net.minecraft.network.chat.Component;

public record Tooltip(List<Component> content) {
}
