/*
 * Adds a matter encoding tab and panel to AE2's pattern encoding terminal screen and keeps them in
 * step with a matter-mode flag stored on the menu. When the screen is built, the panel is added to
 * the screen's widget container and a horizontal tab is added whose click only sets that flag on
 * the menu. When the tab-arrow helper is available, it also gets AE2's own mode tabs and the
 * matter tab. On each frame before rendering, the flag is read back from the menu and decides
 * which tab is selected and which panels are visible, so the screen keeps no mode state of its
 * own.
 */
package net.galtatec.repae2bridge.mixin;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.me.items.EncodingModePanel;
import appeng.client.gui.me.items.PatternEncodingTermScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.TabButton;
import appeng.menu.me.items.PatternEncodingTermMenu;
import appeng.parts.encoding.EncodingMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.galtatec.iskalib.compat.ae2.encoding.EncodingModeTabArrows;
import net.galtatec.repae2bridge.client.gui.MatterEncodingPanel;
import net.galtatec.repae2bridge.menu.MatterEncodingMenuAccess;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a matter encoding tab and panel to AE2's {@link PatternEncodingTermScreen}.
 */
@Mixin(value = PatternEncodingTermScreen.class, remap = false)
public abstract class PatternEncodingTermScreenMixin extends AEBaseScreen<PatternEncodingTermMenu> {

    /**
     * AE2's per-mode panels and tab buttons, shadowed so matter mode can hide and deselect them;
     * both are null-checked before every use.
     */
    @Shadow @Final private Map<EncodingMode, EncodingModePanel> modePanels;
    @Shadow @Final private Map<EncodingMode, TabButton> modeTabButtons;

    /**
     * Both are set only in the constructor hook, so the per-frame update checks them for null.
     */
    @Unique private TabButton repAe2Bridge$matterTab;
    @Unique private MatterEncodingPanel repAe2Bridge$matterPanel;

    public PatternEncodingTermScreenMixin(PatternEncodingTermMenu menu, Inventory playerInventory,
                                     Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
    }

    /**
     * Runs at the end of AE2's constructor, so the shadowed maps and the widget container are read
     * after AE2's own setup.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void repAe2Bridge$addMatterTab(PatternEncodingTermMenu menu, Inventory playerInventory,
                                     Component title, ScreenStyle style, CallbackInfo ci) {
        // Tab icon; falls back to an empty stack if the blueprint item is missing.
        var blueprintItem = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(
                        "replication",
                        "matter_blueprint"));
        ItemStack blueprint = blueprintItem == null ? ItemStack.EMPTY : new ItemStack(blueprintItem);
        // The cast goes through Object because this mixin class does not extend
        // PatternEncodingTermScreen at compile time, although at runtime it is that screen.
        var screen = (PatternEncodingTermScreen<?>) (Object) this;

        repAe2Bridge$matterPanel = new MatterEncodingPanel(screen, this.widgets);
        this.widgets.add("modePanel4", repAe2Bridge$matterPanel);

        Component tooltip = Component.translatable("gui.rep_ae2_bridge.matter_encoding");
        // The click only sets the flag; the tab selection and panel visibility change on the next
        // per-frame update. If the menu does not implement the access interface, the click does
        // nothing.
        repAe2Bridge$matterTab = new TabButton(blueprint, tooltip, btn -> {
            if (menu instanceof MatterEncodingMenuAccess access) {
                access.repAe2Bridge$setMatterMode(true);
            }
        });
        repAe2Bridge$matterTab.setStyle(TabButton.Style.HORIZONTAL);
        this.addRenderableWidget(repAe2Bridge$matterTab);

        // Arrows and extra-tab registration happen only when the helper is available and AE2's tab
        // map exists; otherwise the matter tab is still shown, just not registered with the
        // helper.
        if (EncodingModeTabArrows.isAvailable() && this.modeTabButtons != null) {
            List<TabButton> ae2Tabs = new ArrayList<>();
            // Walking EncodingMode.values() gives AE2's tabs in enum declaration order, whatever
            // the map's iteration order, and skips modes that have no tab.
            for (EncodingMode mode : EncodingMode.values()) {
                TabButton tab = this.modeTabButtons.get(mode);
                if (tab != null) {
                    ae2Tabs.add(tab);
                }
            }
            var arrows = EncodingModeTabArrows.attach(screen, ae2Tabs);
            // attach may return null; then no arrow buttons are added, but the matter tab is still
            // registered.
            if (arrows != null) {
                this.addRenderableWidget(arrows.up());
                this.addRenderableWidget(arrows.down());
            }
            EncodingModeTabArrows.registerExtraTab(screen, repAe2Bridge$matterTab);
        }
    }

    /**
     * Keeps the matter tab's state in sync with the menu: while matter mode is
     * active, AE2's encoding panels are hidden and the matter panel is shown.
     */
    @Inject(method = "updateBeforeRender", at = @At("RETURN"))
    private void repAe2Bridge$updateMatterTab(CallbackInfo ci) {
        PatternEncodingTermMenu menu = this.getMenu();
        // False when the menu does not implement the access interface, so such a menu never enters
        // matter mode.
        boolean matterMode = menu instanceof MatterEncodingMenuAccess access && access.repAe2Bridge$isMatterMode();

        if (repAe2Bridge$matterTab != null) {
            repAe2Bridge$matterTab.setSelected(matterMode);
        }

        // AE2's panels are hidden and its tabs deselected only while matter mode is on; when it is
        // off, this method leaves them as AE2 set them and only hides the matter panel.
        if (matterMode && this.modePanels != null) {
            for (EncodingModePanel panel : this.modePanels.values()) {
                panel.setVisible(false);
            }
            if (this.modeTabButtons != null) {
                for (TabButton tab : this.modeTabButtons.values()) {
                    tab.setSelected(false);
                }
            }
        }
        if (repAe2Bridge$matterPanel != null) {
            repAe2Bridge$matterPanel.setVisible(matterMode);
        }

        var screen = (PatternEncodingTermScreen<?>) (Object) this;
        // Called on every update, after the visibility changes above.
        EncodingModeTabArrows.layout(screen);
    }
}
