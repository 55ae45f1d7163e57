// Stand-in for AE2's CellWorkbenchScreen: marks an upgrade card the workbench's cell does not take as incompatible.
package appeng.client.gui.implementations;

import appeng.api.upgrades.Upgrades;
import appeng.client.gui.style.ScreenStyle;
import appeng.menu.implementations.CellWorkbenchMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class CellWorkbenchScreen extends UpgradeableScreen<CellWorkbenchMenu> {
    public CellWorkbenchScreen(CellWorkbenchMenu menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
    }

    @Override
    public List<Component> getTooltipFromContainerItem(ItemStack stack) {
        List<Component> lines = new ArrayList<>(super.getTooltipFromContainerItem(stack));
        ItemStack cell = menu.getWorkbenchItem();
        if (Upgrades.isUpgradeCardItem(stack) && !cell.isEmpty() && Upgrades.getMaxInstallable(stack.getItem(), cell.getItem()) == 0) {
            lines.add(Component.translatable("gui.tooltips.ae2.IncompatibleUpgrade"));
        }
        return lines;
    }
}
