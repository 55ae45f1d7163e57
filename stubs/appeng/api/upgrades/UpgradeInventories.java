// Stand-in for AE2's UpgradeInventories: makes upgrade inventories for machines and items.
package appeng.api.upgrades;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class UpgradeInventories {
    private UpgradeInventories() {
    }

    /** Upgrade slots of a machine; accepts only cards registered for it; calls changeCallback on change. */
    public static IUpgradeInventory forMachine(ItemLike machineType, int maxUpgrades, Runnable changeCallback) {
        return new MachineUpgradeInventory(machineType, maxUpgrades, changeCallback);
    }

    /** Upgrade slots kept on the item stack itself. */
    public static IUpgradeInventory forItem(ItemStack stack, int maxUpgrades) {
        return new ItemUpgradeInventory(stack, maxUpgrades);
    }

    public static IUpgradeInventory empty() {
        return new MachineUpgradeInventory(() -> net.minecraft.world.item.Items.AIR, 0, () -> {
        });
    }
}
