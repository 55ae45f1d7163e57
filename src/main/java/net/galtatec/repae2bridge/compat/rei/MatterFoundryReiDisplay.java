/*
 * Turns one MatterFoundryRecipe into the lists REI needs, computing them once in the constructor.
 * Counted item ingredients are expanded to stacks, each matter cost becomes a display item plus an
 * amount, and the recipe's result becomes the output. The category reads the item inputs, matter
 * inputs and amounts to lay out slots, while getInputEntries and getOutputEntries serve REI's
 * lookups. Energy and tick values are not stored; they are read from the recipe and config on each
 * call.
 */
package net.galtatec.repae2bridge.compat.rei;

import com.buuz135.replication.api.IMatterType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.display.DisplaySerializer;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryIngredients;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.galtatec.repae2bridge.Config;
import net.galtatec.repae2bridge.compat.FoundryRecipeLists;
import net.galtatec.repae2bridge.recipe.MatterFoundryRecipe;
import net.galtatec.repae2bridge.util.MatterTypeUtil;

/** Display wrapper around a {@link MatterFoundryRecipe}  */
public class MatterFoundryReiDisplay implements Display {
    private final RecipeHolder<MatterFoundryRecipe> holder;
    private final List<EntryIngredient> itemInputs = new ArrayList<>();
    private final List<EntryIngredient> matterInputs = new ArrayList<>();
    /**
     * Parallel to matterInputs: both lists are appended together, so index n of each describes the
     * same matter cost.
     */
    private final List<Long> matterAmounts = new ArrayList<>();
    private final List<EntryIngredient> outputs = new ArrayList<>();

    public MatterFoundryReiDisplay(RecipeHolder<MatterFoundryRecipe> holder) {
        this.holder = holder;
        MatterFoundryRecipe recipe = holder.value();
        for (MatterFoundryRecipe.CountedIngredient input : recipe.getInputs()) {
            List<ItemStack> stacks = FoundryRecipeLists.expandIngredient(input.ingredient(), input.count());
            // An ingredient that expands to no stacks is dropped rather than shown as an empty
            // slot, so the input slots that follow move up to fill its place.
            if (!stacks.isEmpty()) {
                itemInputs.add(EntryIngredients.ofItemStacks(stacks));
            }
        }
        for (MatterFoundryRecipe.MatterCost cost : recipe.getMatter()) {
            IMatterType type = cost.resolve();
            // Matter costs whose type doesn't resolve, or whose type has no display item, are left
            // out of both matter lists.
            if (type == null) {
                continue;
            }
            Item displayItem = MatterTypeUtil.getDisplayItemForMatterType(type);
            if (displayItem != null) {
                matterInputs.add(EntryIngredients.of(new ItemStack(displayItem)));
                matterAmounts.add((long) cost.amount());
            }
        }
        outputs.add(EntryIngredients.of(recipe.getResultItem()));
    }

    public MatterFoundryRecipe getRecipe() {
        return holder.value();
    }

    public List<Long> getMatterAmounts() {
        return matterAmounts;
    }

    @Override
    public List<EntryIngredient> getInputEntries() {
        // Item inputs come before matter inputs, and the combined list is built fresh on each
        // call.
        List<EntryIngredient> all = new ArrayList<>(itemInputs.size() + matterInputs.size());
        all.addAll(itemInputs);
        all.addAll(matterInputs);
        return all;
    }

    @Override
    public List<EntryIngredient> getOutputEntries() {
        return outputs;
    }

    public List<EntryIngredient> getItemInputs() {
        return itemInputs;
    }

    public List<EntryIngredient> getMatterInputs() {
        return matterInputs;
    }

    @Override
    public CategoryIdentifier<?> getCategoryIdentifier() {
        return MatterFoundryReiCategory.CATEGORY_ID;
    }

    @Override
    public Optional<Identifier> getDisplayLocation() {
        return Optional.of(holder.id().identifier());
    }

    @Override
    public DisplaySerializer<? extends Display> getSerializer() {
        return null;
    }

    public int getEnergy() {
        return holder.value().getEnergy();
    }

    public int getTicks() {
        int fe = holder.value().getEnergy();
        // The rate is clamped to at least 1 so a zero or negative config value can't divide by
        // zero, and the result is raised to at least 1 tick. For example, 10000 FE at 50 FE per
        // tick gives 200, while 30 FE at 50 truncates to 0 and is raised to 1.
        int rate = Math.max(1, Config.matterFoundryEnergyPerTick);
        return Math.max(1, fe / rate);
    }
}
