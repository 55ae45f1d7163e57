// Stand-in for Minecraft's AbstractContainerMenu: a menu's slot list, the carried stack and plain item moves.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    /** Shift-click on slot index: moves its stack elsewhere; returns the moved stack's copy or EMPTY when done. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** Server side: sends changed data to the client. Nothing to send here. */
    public void broadcastChanges() {
    }

    /** The menu is closed: a carried stack goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    /**
     * Moves stack into slots [start, end): first onto equal stacks, then into empty slots. The
     * stack is shrunk by what moved. Returns true when anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.getMaxStackSize() > 1) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack there = slot.getItem();
                if (!there.isEmpty() && ItemStack.isSameItemSameComponents(stack, there)) {
                    int max = slot.getMaxStackSize(there);
                    int n = Math.min(stack.getCount(), max - there.getCount());
                    if (n > 0) {
                        stack.shrink(n);
                        there.grow(n);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
            Slot slot = slots.get(reverse ? end - 1 - k : start + k);
            if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                int max = slot.getMaxStackSize(stack);
                slot.setByPlayer(stack.split(Math.min(max, stack.getCount())));
                slot.setChanged();
                moved = true;
                break;
            }
        }
        return moved;
    }

    /**
     * A player's click on slotId. PICKUP with button 0 takes, places, merges or swaps the whole
     * stack, button 1 takes half or places one; QUICK_MOVE runs quickMoveStack until it is done.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
            return;
        }
        if (clickType != ClickType.PICKUP) {
            return;
        }
        ItemStack there = slot.getItem();
        if (carried.isEmpty()) {
            if (!there.isEmpty() && slot.mayPickup(player)) {
                int n = button == 0 ? there.getCount() : (there.getCount() + 1) / 2;
                ItemStack taken = slot.remove(n);
                carried = taken;
                slot.onTake(player, taken);
            }
        } else if (slot.mayPlace(carried)) {
            int n = button == 0 ? carried.getCount() : 1;
            if (there.isEmpty() || ItemStack.isSameItemSameComponents(there, carried)) {
                carried = slot.safeInsert(carried, n);
            } else if (n >= carried.getCount() && slot.mayPickup(player)
                    && carried.getCount() <= slot.getMaxStackSize(carried)) {
                ItemStack old = there;
                slot.setByPlayer(carried);
                carried = old;
            }
        }
        if (carried.isEmpty()) {
            carried = ItemStack.EMPTY;
        }
    }
}
