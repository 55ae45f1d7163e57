/*
 * Describes to JEI how to move a foundry recipe's items from the player's slots into the foundry
 * menu. Both the source and target slot lists come from MatterFoundryMenu, and JEI does the
 * moving.
 */
package net.galtatec.repae2bridge.compat.jei;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.galtatec.repae2bridge.menu.MatterFoundryMenu;
import net.galtatec.repae2bridge.recipe.MatterFoundryRecipe;

/** JEI recipe transfer from the player inventory into the foundry input slots. */
public final class MatterFoundryTransferInfo
        implements IRecipeTransferInfo<MatterFoundryMenu, RecipeHolder<MatterFoundryRecipe>> {

    @Override
    public Class<? extends MatterFoundryMenu> getContainerClass() {
        return MatterFoundryMenu.class;
    }

    @Override
    public Optional<MenuType<MatterFoundryMenu>> getMenuType() {
        return Optional.of(MatterFoundryMenu.TYPE);
    }

    @Override
    public RecipeType<RecipeHolder<MatterFoundryRecipe>> getRecipeType() {
        return MatterFoundryRecipeCategory.RECIPE_TYPE;
    }

    @Override
    public boolean canHandle(MatterFoundryMenu container, RecipeHolder<MatterFoundryRecipe> recipe) {
        // Every foundry recipe is accepted in every foundry menu; whether the player holds the
        // needed items is left to JEI's transfer checks.
        return true;
    }

    @Override
    public List<Slot> getRecipeSlots(MatterFoundryMenu container, RecipeHolder<MatterFoundryRecipe> recipe) {
        // These are the slots JEI places the recipe's ingredients into.
        return container.getFoundryInputSlots();
    }

    @Override
    public List<Slot> getInventorySlots(MatterFoundryMenu container, RecipeHolder<MatterFoundryRecipe> recipe) {
        // Only the slots returned here are searched for ingredients to pull from.
        return container.getPlayerSlotsForTransfer();
    }
}
