// Stand-in for AE2's IUpgradeInventory: the upgrade card slots of a machine or item.
package appeng.api.upgrades;

import appeng.api.inventories.InternalInventory;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public interface IUpgradeInventory extends InternalInventory {
    /** The machine or item these upgrades belong to. */
    ItemLike getUpgradableItem();

    /** Number of the given card installed. */
    default int getInstalledUpgrades(ItemLike upgradeCard) {
        int n = 0;
        for (var stack : this) {
            if (stack.getItem() == upgradeCard.asItem()) {
                n += stack.getCount();
            }
        }
        return n;
    }

    default boolean isInstalled(ItemLike upgradeCard) {
        return getInstalledUpgrades(upgradeCard) > 0;
    }

    default int getMaxInstalled(ItemLike upgradeCard) {
        return Upgrades.getMaxInstallable(upgradeCard, getUpgradableItem());
    }

    default void clear() {
        for (int i = 0; i < size(); i++) {
            setItemDirect(i, net.minecraft.world.item.ItemStack.EMPTY);
        }
    }

    void readFromNBT(ValueInput input, String name);

    void writeToNBT(ValueOutput output, String name);
}
