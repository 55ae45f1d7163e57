/*
 * Client screen for the matter assembler menu, built on AE2's upgradeable screen with an added
 * priority button; help opens the guide page matched to the menu's target through the same helper
 * the bridge screen uses.
 */
package net.galtatec.repae2bridge.client.gui;

import appeng.client.gui.implementations.UpgradeableScreen;
import appeng.client.gui.style.ScreenStyle;

import guideme.PageAnchor;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.galtatec.repae2bridge.menu.MatterAssemblerMenu;

import org.jetbrains.annotations.Nullable;

public class MatterAssemblerScreen extends UpgradeableScreen<MatterAssemblerMenu> {

    public MatterAssemblerScreen(MatterAssemblerMenu menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
        widgets.addOpenPriorityButton();
    }

    @Nullable
    @Override
    protected PageAnchor getHelpTopic() {
        // May be null when no guide page matches the target.
        return AddonGuideHelp.topicForTarget(getMenu().getTarget());
    }

    @Override
    protected void openHelp() {
        AddonGuideHelp.open(getPlayer(), getHelpTopic());
    }
}
