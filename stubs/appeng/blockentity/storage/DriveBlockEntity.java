// Stand-in for AE2's DriveBlockEntity: an ME drive whose storage cells are mounted into its grid.
package appeng.blockentity.storage;

import appeng.api.storage.IStorageMounts;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.CellState;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.core.definitions.AEBlocks;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueOutput;

/** Ten cell slots; a cell's changes are written to its stack when the drive saves or the cell is taken out. */
public class DriveBlockEntity extends AENetworkedBlockEntity implements IStorageProvider, ISaveProvider {
    public static final BlockEntityType<DriveBlockEntity> TYPE = new BlockEntityType<>(DriveBlockEntity::new, AEBlocks.DRIVE.block());

    private final ItemStack[] cells = new ItemStack[10];
    private final StorageCell[] inventories = new StorageCell[10];

    public DriveBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
        Arrays.fill(cells, ItemStack.EMPTY);
        getMainNode().addService(IStorageProvider.class, this);
    }

    /** Puts a cell into an empty slot, as a player does; false if the slot is taken or the item is no cell. */
    public boolean insertCell(int slot, ItemStack cell) {
        StorageCell inv = cells[slot].isEmpty() ? StorageCells.getCellInventory(cell, this) : null;
        if (inv == null) {
            return false;
        }
        cells[slot] = cell;
        inventories[slot] = inv;
        onCellsChanged();
        return true;
    }

    /** Takes the cell out of the slot, its contents written to the stack. */
    public ItemStack removeCell(int slot) {
        ItemStack cell = cells[slot];
        if (inventories[slot] != null) {
            inventories[slot].persist();
        }
        cells[slot] = ItemStack.EMPTY;
        inventories[slot] = null;
        onCellsChanged();
        return cell;
    }

    /** The LED state of the slot; null for an empty slot. */
    public CellState getCellStatus(int slot) {
        return inventories[slot] == null ? null : inventories[slot].getStatus();
    }

    private void onCellsChanged() {
        double drain = 0;
        for (StorageCell inv : inventories) {
            drain += inv == null ? 0 : inv.getIdleDrain();
        }
        getMainNode().setIdlePowerUsage(drain);
        IStorageProvider.requestUpdate(getMainNode());
        setChanged();
    }

    @Override
    public void mountInventories(IStorageMounts mounts) {
        for (StorageCell inv : inventories) {
            if (inv != null) {
                mounts.mount(inv);
            }
        }
    }

    @Override
    public void saveChanges() {
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        for (StorageCell inv : inventories) {
            if (inv != null) {
                inv.persist();
            }
        }
    }
}
