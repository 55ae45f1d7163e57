// Stand-in for AE2's CellWorkbenchBlockEntity: holds one cell whose partition and fuzzy mode a player edits.
package appeng.blockentity.misc;

import appeng.api.config.FuzzyMode;
import appeng.api.storage.cells.ICellWorkbenchItem;
import appeng.core.definitions.AEBlocks;
import appeng.util.ConfigInventory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CellWorkbenchBlockEntity extends BlockEntity {
    public static final BlockEntityType<CellWorkbenchBlockEntity> TYPE = new BlockEntityType<>(CellWorkbenchBlockEntity::new, AEBlocks.CELL_WORKBENCH.block());

    private ItemStack cell = ItemStack.EMPTY;

    public CellWorkbenchBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    public void setCell(ItemStack stack) {
        cell = stack;
        setChanged();
    }

    /** The cell's config slots; empty slots that keep nothing for a missing or non-editable cell. */
    public ConfigInventory getConfig() {
        if (cell.getItem() instanceof ICellWorkbenchItem item && item.isEditable(cell)) {
            return item.getConfigInventory(cell);
        }
        return new ConfigInventory(63, null, null);
    }

    /** The fuzzy-mode button: written to the cell. */
    public void setFuzzyMode(FuzzyMode mode) {
        if (cell.getItem() instanceof ICellWorkbenchItem item) {
            item.setFuzzyMode(cell, mode);
        }
    }
}
