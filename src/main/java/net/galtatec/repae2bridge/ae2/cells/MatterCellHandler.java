package net.galtatec.repae2bridge.ae2.cells;

import appeng.api.stacks.GenericStack;
import appeng.api.storage.cells.ICellHandler;
import appeng.api.storage.cells.ISaveProvider;
import appeng.items.storage.StorageCellTooltipComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.galtatec.repae2bridge.item.MatterStorageCell;

import org.jetbrains.annotations.Nullable;

/**
 * Cell handler for the 1k to 256k matter storage cells.
 */
public final class MatterCellHandler implements ICellHandler {

    /**
     * One shared handler; the private constructor prevents other instances.
     */
    public static final MatterCellHandler INSTANCE = new MatterCellHandler();

    /**
     * The tooltip image lists at most this many matter types, the largest amounts first.
     */
    private static final int MAX_TOOLTIP_TYPES = 5;

    private MatterCellHandler() {
    }

    @Override
    public boolean isCell(ItemStack is) {
        return !is.isEmpty() && is.getItem() instanceof MatterStorageCell;
    }

    @Nullable
    @Override
    public MatterCellInventory getCellInventory(ItemStack is, @Nullable ISaveProvider container) {
        // Stacks that are not matter cells get no inventory.
        if (!isCell(is)) {
            return null;
        }
        // A new view is made on each call; the contents themselves live on the stack.
        return new MatterCellInventory((MatterStorageCell) is.getItem(), is, container);
    }

    /**
     * Bytes and types used against the cell's limits, plus a line when a partition is set.
     */
    public void addCellInformationToTooltip(ItemStack is, Consumer<Component> lines) {
        MatterCellInventory inv = getCellInventory(is, null);
        if (inv == null) {
            return;
        }
        lines.accept(Component.translatable("gui.rep_ae2_bridge.matter_cell.bytes_used",
                inv.getUsedBytes(), inv.getTotalBytes()));
        lines.accept(Component.translatable("gui.rep_ae2_bridge.matter_cell.types_used",
                inv.getStoredTypes(), inv.getTotalTypes()));
        if (inv.isPartitioned()) {
            lines.accept(Component.translatable("gui.rep_ae2_bridge.matter_cell.partitioned"));
        }
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack is) {
        MatterCellInventory inv = getCellInventory(is, null);
        if (inv == null) {
            return Optional.empty();
        }
        List<ItemStack> upgrades = new ArrayList<>();
        ((MatterStorageCell) is.getItem()).getUpgrades(is).forEach(upgrades::add);
        List<GenericStack> stored = inv.getStoredStacks();
        // The largest amounts are shown first; anything past the limit only sets the "more" flag.
        stored.sort((a, b) -> Long.compare(b.amount(), a.amount()));
        boolean hasMore = stored.size() > MAX_TOOLTIP_TYPES;
        List<GenericStack> content = new ArrayList<>(stored.subList(0, Math.min(stored.size(), MAX_TOOLTIP_TYPES)));
        return Optional.of(new StorageCellTooltipComponent(upgrades, content, hasMore, true));
    }
}
