// Stand-in for AE2's Upgrades: which cards fit which machines or items, and how many.
package appeng.api.upgrades;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Upgrades {
    /** card -> (machine -> max installable) */
    private static final Map<Item, Map<Item, Integer>> CARDS = new HashMap<>();

    private Upgrades() {
    }

    public static synchronized void add(ItemLike upgradeCard, ItemLike upgradableObject, int maxSupported) {
        CARDS.computeIfAbsent(upgradeCard.asItem(), k -> new HashMap<>()).put(upgradableObject.asItem(), maxSupported);
    }

    /**
     * The tooltip group is ignored in this stub, unlike AE2, which uses it to group the machines
     * listed in the card's tooltip.
     */
    public static void add(ItemLike upgradeCard, ItemLike upgradableObject, int maxSupported, String tooltipGroup) {
        add(upgradeCard, upgradableObject, maxSupported);
    }

    /** 0 when the card is not registered for the machine. */
    public static synchronized int getMaxInstallable(ItemLike upgradeCard, ItemLike upgradableObject) {
        Map<Item, Integer> machines = CARDS.get(upgradeCard.asItem());
        if (machines == null) {
            return 0;
        }
        return machines.getOrDefault(upgradableObject.asItem(), 0);
    }

    public static synchronized boolean isUpgradeCardItem(ItemLike item) {
        return CARDS.containsKey(item.asItem());
    }

    public static boolean isUpgradeCardItem(ItemStack stack) {
        return !stack.isEmpty() && isUpgradeCardItem(stack.getItem());
    }
}
