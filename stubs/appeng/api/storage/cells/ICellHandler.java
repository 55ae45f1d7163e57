// Stand-in for AE2's ICellHandler: recognises cell items and opens their inventories.
package appeng.api.storage.cells;

import java.util.Optional;

import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public interface ICellHandler {
    boolean isCell(ItemStack is);

    @Nullable
    StorageCell getCellInventory(ItemStack is, @Nullable ISaveProvider host);

    default Optional<TooltipComponent> getTooltipImage(ItemStack is) {
        return Optional.empty();
    }
}
