// Stand-in for AE2's UpgradeableMenu: a machine menu with the host's upgrade slots and the player's inventory.
package appeng.menu.implementations;

import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.util.IConfigManager;
import appeng.api.util.IConfigurableObject;
import appeng.menu.AEBaseMenu;
import appeng.menu.SlotSemantics;
import appeng.menu.slot.AppEngSlot;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public abstract class UpgradeableMenu<T extends IUpgradeableObject> extends AEBaseMenu {
    private final T host;

    public UpgradeableMenu(MenuType<?> menuType, int id, Inventory playerInventory, T host) {
        super(menuType, id, playerInventory, host);
        this.host = host;
        IUpgradeInventory upgrades = host.getUpgrades();
        for (int i = 0; i < upgrades.size(); i++) {
            addSlot(new AppEngSlot(upgrades, i), SlotSemantics.UPGRADE);
        }
        createPlayerInventorySlots(playerInventory);
    }

    public T getHost() {
        return host;
    }

    /** Copies the host's settings into synced fields; called on the server before each sync. */
    protected void loadSettingsFromHost(IConfigManager cm) {
    }

    @Override
    public void broadcastChanges() {
        if (isServerSide() && host instanceof IConfigurableObject configurable) {
            loadSettingsFromHost(configurable.getConfigManager());
        }
        super.broadcastChanges();
    }
}
