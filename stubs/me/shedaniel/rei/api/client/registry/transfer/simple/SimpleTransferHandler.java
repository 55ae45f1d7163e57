// Stand-in for REI's SimpleTransferHandler: input slots, inventory slots and indexed inputs, moved by REI's own mover.
package me.shedaniel.rei.api.client.registry.transfer.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.shedaniel.rei.api.client.registry.transfer.TransferHandler;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.entry.InputIngredient;
import me.shedaniel.rei.api.common.transfer.info.stack.SlotAccessor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Its default handle moves stacks directly in the client menu's slots, where REI's sends the
 * chosen inputs in a packet and the server moves them.
 */
public interface SimpleTransferHandler extends TransferHandler {
    TransferHandler.ApplicabilityResult checkApplicable(TransferHandler.Context context);

    Iterable<SlotAccessor> getInputSlots(TransferHandler.Context context);

    Iterable<SlotAccessor> getInventorySlots(TransferHandler.Context context);

    /** Display input i, as item stacks, goes to input slot i. */
    default List<InputIngredient<ItemStack>> getInputsIndexed(TransferHandler.Context context) {
        List<InputIngredient<ItemStack>> out = new ArrayList<>();
        List<EntryIngredient> inputs = context.getDisplay().getInputEntries();
        for (int i = 0; i < inputs.size(); i++) {
            List<ItemStack> stacks = new ArrayList<>();
            for (EntryStack<?> stack : inputs.get(i)) {
                if (stack.getValue() instanceof ItemStack item) stacks.add(item);
            }
            out.add(InputIngredient.of(i, i, stacks));
        }
        return out;
    }

    /**
     * REI's mover: each input (one of its stacks, with its count) goes into its input slot, taken from the inventory
     * slots or what the input slots hold; refused, with nothing moved, when an input cannot be found.
     */
    @Override
    default TransferHandler.Result handle(TransferHandler.Context context) {
        if (!checkApplicable(context).isApplicable()) return TransferHandler.Result.createNotApplicable();
        List<SlotAccessor> targets = new ArrayList<>();
        getInputSlots(context).forEach(targets::add);
        List<SlotAccessor> sources = new ArrayList<>();
        getInventorySlots(context).forEach(sources::add);
        Map<Item, Integer> have = new HashMap<>();
        for (SlotAccessor s : sources) have.merge(s.getItemStack().getItem(), s.getItemStack().getCount(), Integer::sum);
        for (SlotAccessor s : targets) have.merge(s.getItemStack().getItem(), s.getItemStack().getCount(), Integer::sum);
        ItemStack[] picks = new ItemStack[targets.size()];
        for (InputIngredient<ItemStack> input : getInputsIndexed(context)) {
            ItemStack pick = input.get().stream().filter(o -> have.getOrDefault(o.getItem(), 0) >= o.getCount()).findFirst().orElse(null);
            if (pick == null || input.getIndex() >= picks.length) {
                return TransferHandler.Result.createFailed(Component.translatable("error.rei.not.enough.materials"));
            }
            have.merge(pick.getItem(), -pick.getCount(), Integer::sum);
            picks[input.getIndex()] = pick;
        }
        if (!context.isActuallyCrafting()) return TransferHandler.Result.createSuccessful();
        for (SlotAccessor target : targets) {
            ItemStack rest = target.getItemStack().copy();
            for (SlotAccessor s : sources) {
                ItemStack there = s.getItemStack();
                int n = there.isEmpty() ? rest.getCount() : ItemStack.isSameItemSameComponents(there, rest) ? Math.min(rest.getCount(), there.getMaxStackSize() - there.getCount()) : 0;
                if (n > 0 && !rest.isEmpty()) {
                    s.setItemStack(rest.copyWithCount(there.getCount() + n));
                    rest.shrink(n);
                }
            }
            target.setItemStack(rest.isEmpty() ? ItemStack.EMPTY : rest);
            if (!rest.isEmpty()) return TransferHandler.Result.createFailed(Component.translatable("error.rei.no.space"));
        }
        for (int i = 0; i < picks.length; i++) {
            if (picks[i] == null) continue;
            int taken = 0;
            for (SlotAccessor s : sources) {
                if (taken < picks[i].getCount() && s.getItemStack().is(picks[i].getItem())) taken += s.takeStack(picks[i].getCount() - taken).getCount();
            }
            targets.get(i).setItemStack(picks[i].copyWithCount(taken));
        }
        return TransferHandler.Result.createSuccessful().blocksFurtherHandling();
    }
}
