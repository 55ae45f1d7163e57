// Stand-in for AE2's ICellWorkbenchItem: an item the cell workbench can configure.
package appeng.api.storage.cells;

import appeng.api.config.FuzzyMode;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.util.ConfigInventory;

import net.minecraft.world.item.ItemStack;

public interface ICellWorkbenchItem {
    default boolean isEditable(ItemStack is) {
        return true;
    }

    ConfigInventory getConfigInventory(ItemStack is);

    FuzzyMode getFuzzyMode(ItemStack is);

    void setFuzzyMode(ItemStack is, FuzzyMode fzMode);

    default IUpgradeInventory getUpgrades(ItemStack is) {
        return UpgradeInventories.empty();
    }
}
