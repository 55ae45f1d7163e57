/*
 * Changes tooltips in AE2's cell workbench screen for upgrade card items only. For those items,
 * they get the tooltip from UpgradeableScreen's method and the workbench's own override is
 * skipped. Every other item returns early and runs the workbench's method unchanged.
 */
package net.galtatec.repae2bridge.mixin;

import appeng.api.upgrades.Upgrades;
import appeng.client.gui.implementations.CellWorkbenchScreen;
import appeng.client.gui.implementations.UpgradeableScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.menu.implementations.CellWorkbenchMenu;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CellWorkbenchScreen.class, remap = false)
public abstract class CellWorkbenchScreenMixin extends UpgradeableScreen<CellWorkbenchMenu> {

    /**
     * Exists only to satisfy the superclass constructor so the class compiles against
     * UpgradeableScreen.
     */
    public CellWorkbenchScreenMixin(
            CellWorkbenchMenu menu,
            Inventory playerInventory,
            Component title,
            ScreenStyle style) {
        super(menu, playerInventory, title, style);
    }

    @Inject(method = "getTooltipFromContainerItem", at = @At("HEAD"), cancellable = true)
    private void repAe2Bridge$skipUpgradeCardIncompatibility(
            ItemStack stack, CallbackInfoReturnable<List<Component>> cir) {
        if (!Upgrades.isUpgradeCardItem(stack)) return;
        // super resolves to UpgradeableScreen's method, so setting that value at HEAD cancels
        // CellWorkbenchScreen's own body for upgrade cards.
        cir.setReturnValue(super.getTooltipFromContainerItem(stack));
    }
}
