// Stand-in for EMI's StandardRecipeHandler: a menu's input sources and crafting slots, filled by EMI's own mover.
package dev.emi.emi.api.recipe.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Fills the crafting slots straight from the menu's slots on this side, one craft's worth,
 * whatever the context type; EMI instead plans the fill from the player's inventory, can fill
 * several crafts at once and has the server move the items.
 */
public interface StandardRecipeHandler<T extends AbstractContainerMenu> extends EmiRecipeHandler<T> {
    List<Slot> getInputSources(T handler);

    List<Slot> getCraftingSlots(T handler);

    default List<Slot> getCraftingSlots(EmiRecipe recipe, T handler) {
        return getCraftingSlots(handler);
    }

    @Override
    default boolean canCraft(EmiRecipe recipe, EmiCraftContext<T> context) {
        return fill(recipe, context.getScreenHandler(), false);
    }

    @Override
    default boolean craft(EmiRecipe recipe, EmiCraftContext<T> context) {
        return fill(recipe, context.getScreenHandler(), true);
    }

    /**
     * EMI's filler: input i (one of its stacks, with its amount) goes into crafting slot i, taken from the
     * input sources; false, with nothing moved, when an input cannot be found.
     */
    private boolean fill(EmiRecipe recipe, T menu, boolean move) {
        List<Slot> targets = getCraftingSlots(recipe, menu);
        List<Slot> sources = new ArrayList<>(getInputSources(menu));
        sources.removeAll(targets);
        Map<Item, Integer> have = new HashMap<>();
        for (Slot s : sources) have.merge(s.getItem().getItem(), s.getItem().getCount(), Integer::sum);
        for (Slot s : targets) have.merge(s.getItem().getItem(), s.getItem().getCount(), Integer::sum);
        List<ItemStack> picks = new ArrayList<>();
        for (EmiIngredient input : recipe.getInputs()) {
            ItemStack pick = input.getEmiStacks().stream().map(EmiStack::getItemStack)
                    .filter(o -> have.getOrDefault(o.getItem(), 0) >= o.getCount()).findFirst().orElse(null);
            if (pick == null || picks.size() >= targets.size()) return false;
            have.merge(pick.getItem(), -pick.getCount(), Integer::sum);
            picks.add(pick);
        }
        if (!move) return true;
        for (Slot target : targets) {
            ItemStack rest = target.getItem().copy();
            for (Slot s : sources) rest = s.safeInsert(rest);
            target.set(rest.isEmpty() ? ItemStack.EMPTY : rest);
            if (!rest.isEmpty()) return false;
        }
        for (int i = 0; i < picks.size(); i++) {
            ItemStack pick = picks.get(i);
            int taken = 0;
            for (Slot s : sources) {
                if (taken < pick.getCount() && s.getItem().is(pick.getItem())) taken += s.remove(pick.getCount() - taken).getCount();
            }
            targets.get(i).set(pick.copyWithCount(taken));
        }
        return true;
    }
}
