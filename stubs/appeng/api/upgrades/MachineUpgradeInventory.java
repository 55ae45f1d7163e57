// Stand-in for AE2's machine upgrade inventory: card slots (one card each) held by a block entity.
package appeng.api.upgrades;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

class MachineUpgradeInventory implements IUpgradeInventory {
    private final ItemLike machine;
    private final ItemStack[] slots;
    private final Runnable changeCallback;

    MachineUpgradeInventory(ItemLike machine, int size, Runnable changeCallback) {
        this.machine = machine;
        this.slots = new ItemStack[size];
        java.util.Arrays.fill(slots, ItemStack.EMPTY);
        this.changeCallback = changeCallback;
    }

    @Override
    public ItemLike getUpgradableItem() {
        return machine;
    }

    @Override
    public int size() {
        return slots.length;
    }

    @Override
    public ItemStack getStackInSlot(int slotIndex) {
        return slots[slotIndex];
    }

    @Override
    public void setItemDirect(int slotIndex, ItemStack stack) {
        slots[slotIndex] = stack == null || stack.isEmpty() ? ItemStack.EMPTY : stack;
        onChanged();
    }

    protected void onChanged() {
        changeCallback.run();
    }

    @Override
    public int getSlotLimit(int slot) {
        return 1;
    }

    /** Only cards registered for the machine, and no more than its maximum. */
    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int max = getMaxInstalled(stack.getItem());
        int installed = getInstalledUpgrades(stack.getItem());
        if (slots[slot].getItem() == stack.getItem()) {
            installed -= slots[slot].getCount();
        }
        return installed < max;
    }

    /**
     * Only the item id and count of each card are written, so any data components on a card are
     * lost after a save and load, unlike AE2's inventories, which save whole stacks.
     */
    @Override
    public void writeToNBT(ValueOutput output, String name) {
        var list = output.childrenList(name);
        for (int i = 0; i < slots.length; i++) {
            if (!slots[i].isEmpty()) {
                var child = list.addChild();
                child.putInt("slot", i);
                child.putString("id", BuiltInRegistries.ITEM.getKey(slots[i].getItem()).toString());
                child.putInt("count", slots[i].getCount());
            }
        }
    }

    @Override
    public void readFromNBT(ValueInput input, String name) {
        java.util.Arrays.fill(slots, ItemStack.EMPTY);
        for (ValueInput child : input.childrenListOrEmpty(name)) {
            int slot = child.getIntOr("slot", -1);
            Identifier id = Identifier.tryParse(child.getStringOr("id", ""));
            if (slot < 0 || slot >= slots.length || id == null) {
                continue;
            }
            Item item = BuiltInRegistries.ITEM.getValue(id);
            slots[slot] = new ItemStack(item, child.getIntOr("count", 1));
        }
    }
}
