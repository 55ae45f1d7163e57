/*
 * Mirrors one boolean, whether the bridge host feeds replication energy, between the host and its
 * screen. On the server, broadcastChanges copies the host's flag into the GuiSync field before the
 * base class sends it. A client toggle sets the local field at once and sends a named client
 * action. The server runs doSetFeedReplicationEnergy for that action, which writes both the host
 * and the field.
 */
package net.galtatec.repae2bridge.menu;

import appeng.menu.AEBaseMenu;
import appeng.menu.guisync.GuiSync;
import appeng.menu.implementations.MenuTypeBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.galtatec.repae2bridge.ae2.IRepAe2BridgeHost;

public class BridgeMenu extends AEBaseMenu {
    private static final String ACTION_TOGGLE_ENERGY_FEED = "toggleEnergyFeed";

    public static final MenuType<BridgeMenu> TYPE =
        MenuTypeBuilder.create(BridgeMenu::new, IRepAe2BridgeHost.class)
            .buildUnregistered(Identifier.fromNamespaceAndPath("rep_ae2_bridge", "bridge"));

    private final IRepAe2BridgeHost host;

    @GuiSync(1)
    public boolean feedReplicationEnergy = true;

    public BridgeMenu(int id, Inventory playerInventory, IRepAe2BridgeHost host) {
        super(TYPE, id, playerInventory, host);
        this.host = host;
        // The action name is the key shared with sendClientAction in setFeedReplicationEnergy; the
        // server finds its handler by this name.
        registerClientAction(ACTION_TOGGLE_ENERGY_FEED, Boolean.class, this::doSetFeedReplicationEnergy);
    }

    @Override
    public void broadcastChanges() {
        if (isServerSide()) {
            // The host is the source of truth, so any optimistic client value is replaced by the
            // next sync.
            feedReplicationEnergy = host.isFeedReplicationEnergy();
        }
        super.broadcastChanges();
    }

    public IRepAe2BridgeHost getHost() {
        return host;
    }

    public boolean isFeedReplicationEnergy() {
        return feedReplicationEnergy;
    }

    private void doSetFeedReplicationEnergy(Boolean enabled) {
        host.setFeedReplicationEnergy(enabled);
        feedReplicationEnergy = enabled;
    }

    public void setFeedReplicationEnergy(boolean enabled) {
        if (isClientSide()) {
            // Updates the field before the round trip, so the screen shows the new state before
            // the server's sync arrives.
            feedReplicationEnergy = enabled;
            sendClientAction(ACTION_TOGGLE_ENERGY_FEED, enabled);
        } else {
            doSetFeedReplicationEnergy(enabled);
        }
    }
}
