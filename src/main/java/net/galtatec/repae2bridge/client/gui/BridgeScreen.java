/*
 * Client screen for the bridge menu: a checkbox edits the menu's feed-replication-energy flag and
 * is re-read from the menu before each render, and help opens a guide page picked from the menu's
 * target.
 */
package net.galtatec.repae2bridge.client.gui;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.AECheckbox;

import guideme.PageAnchor;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.galtatec.repae2bridge.menu.BridgeMenu;

import org.jetbrains.annotations.Nullable;

public class BridgeScreen extends AEBaseScreen<BridgeMenu> {

    private final AECheckbox feedEnergyCheckbox;

    public BridgeScreen(BridgeMenu menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
        this.feedEnergyCheckbox = widgets.addCheckbox("feedEnergy",
                Component.translatable("gui.rep_ae2_bridge.feed_replication_energy"), () -> {});
        // Each toggle is pushed straight to the menu rather than kept only in the widget.
        this.feedEnergyCheckbox.setChangeListener(() ->
                menu.setFeedReplicationEnergy(feedEnergyCheckbox.isSelected()));
        widgets.addOpenPriorityButton();
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();
        // Re-syncing every frame lets the box follow value changes made outside this screen.
        feedEnergyCheckbox.setSelected(menu.isFeedReplicationEnergy());
    }

    @Nullable
    @Override
    protected PageAnchor getHelpTopic() {
        return AddonGuideHelp.topicForTarget(getMenu().getTarget());
    }

    @Override
    protected void openHelp() {
        AddonGuideHelp.open(getPlayer(), getHelpTopic());
    }
}
