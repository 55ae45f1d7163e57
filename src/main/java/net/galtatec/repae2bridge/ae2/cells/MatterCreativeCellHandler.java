/*
 * Lets AE2 recognise the creative matter cell item and hands out a MatterCreativeCellInventory for
 * it through the single shared INSTANCE.
 */
package net.galtatec.repae2bridge.ae2.cells;

import appeng.api.storage.cells.ICellHandler;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;
import appeng.items.storage.StorageCellTooltipComponent;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.galtatec.repae2bridge.item.MatterCreativeCellItem;

import org.jetbrains.annotations.Nullable;

/**
 * Cell handler for the creative matter cell.
 */
public final class MatterCreativeCellHandler implements ICellHandler {

    public static final MatterCreativeCellHandler INSTANCE = new MatterCreativeCellHandler();

    private MatterCreativeCellHandler() {
    }

    @Override
    public boolean isCell(ItemStack is) {
        return !is.isEmpty() && is.getItem() instanceof MatterCreativeCellItem;
    }

    @Nullable
    @Override
    public StorageCell getCellInventory(ItemStack is, @Nullable ISaveProvider container) {
        // The save provider is not passed on. Each call builds a new inventory that holds only the
        // item stack, so nothing is saved through the container.
        if (!isCell(is)) {
            return null;
        }
        return new MatterCreativeCellInventory(is);
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack is) {
        if (!isCell(is)) {
            return Optional.empty();
        }
        // Stacks that are not cells get no tooltip image. The creative cell gets one built from
        // empty lists with both flags false, so no stored contents are listed.
        return Optional.of(new StorageCellTooltipComponent(List.of(), Collections.emptyList(), false, false));
    }
}
