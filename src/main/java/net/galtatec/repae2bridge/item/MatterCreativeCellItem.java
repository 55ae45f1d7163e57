/*
 * Defines the creative matter cell item. It reports itself as not editable in the workbench and
 * builds its config inventory from the stack with no key-type restriction. It pins fuzzy mode to
 * IGNORE_ALL and discards any attempt to change it. It adds one translated tooltip line and
 * delegates the tooltip image to the shared creative cell handler.
 */
package net.galtatec.repae2bridge.item;

import appeng.api.config.FuzzyMode;
import appeng.api.storage.cells.ICellWorkbenchItem;
import appeng.items.AEBaseItem;
import appeng.items.contents.CellConfig;
import appeng.util.ConfigInventory;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TooltipDisplay;
import net.galtatec.repae2bridge.ae2.cells.MatterCreativeCellHandler;

/**
 * Matter Storage Cell (Creative) — not editable in the cell workbench; fuzzy mode is fixed.
 */
public class MatterCreativeCellItem extends AEBaseItem implements ICellWorkbenchItem {

    public MatterCreativeCellItem(Item.Properties props) {
        super(props);
    }

    @Override
    public boolean isEditable(ItemStack is) {
        return false;
    }

    @Override
    public ConfigInventory getConfigInventory(ItemStack is) {
        // Unlike MatterStorageCell, no set of key types is passed here, so the config is not
        // limited to matter keys.
        return CellConfig.create(is);
    }

    @Override
    public FuzzyMode getFuzzyMode(ItemStack is) {
        // Returned regardless of the stack, so callers always see IGNORE_ALL; setFuzzyMode below
        // stores nothing to override it.
        return FuzzyMode.IGNORE_ALL;
    }

    @Override
    public void setFuzzyMode(ItemStack is, FuzzyMode fzMode) {
        // ignored
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay,
            java.util.function.Consumer<Component> lines, net.minecraft.world.item.TooltipFlag tooltipFlags) {
        lines.accept(Component.translatable("item.rep_ae2_bridge.matter_storage_cell_creative.tooltip"));
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return MatterCreativeCellHandler.INSTANCE.getTooltipImage(stack);
    }
}
