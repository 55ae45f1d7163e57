/*
 * Lets JEI's transfer button fill an AE2 pattern encoding terminal from a matter foundry recipe,
 * registered by the plugin under the foundry recipe type. The encoding itself is handed to
 * FoundryPatternEncoding.encodeToTerminal.
 */
package net.galtatec.repae2bridge.compat.jei;

import appeng.menu.me.items.PatternEncodingTermMenu;

import java.util.Optional;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.galtatec.repae2bridge.compat.FoundryPatternEncoding;
import net.galtatec.repae2bridge.recipe.MatterFoundryRecipe;

import org.jetbrains.annotations.Nullable;

/** Matter foundry recipes → AE2 pattern encoding terminal. */
public final class FoundryPatternEncodeTransferHandler
        implements IRecipeTransferHandler<PatternEncodingTermMenu, RecipeHolder<MatterFoundryRecipe>> {

    @Override
    public Class<? extends PatternEncodingTermMenu> getContainerClass() {
        return PatternEncodingTermMenu.class;
    }

    @Override
    public Optional<MenuType<PatternEncodingTermMenu>> getMenuType() {
        return Optional.of(PatternEncodingTermMenu.TYPE);
    }

    @Override
    public RecipeType<RecipeHolder<MatterFoundryRecipe>> getRecipeType() {
        return MatterFoundryRecipeCategory.RECIPE_TYPE;
    }

    @Override
    public @Nullable IRecipeTransferError transferRecipe(
            PatternEncodingTermMenu container,
            RecipeHolder<MatterFoundryRecipe> recipe,
            IRecipeSlotsView recipeSlots,
            Player player,
            boolean maxTransfer,
            boolean doTransfer) {
        // JEI calls this with doTransfer false to ask whether a transfer is possible, and with
        // true when the player clicks. Only the second call encodes anything, and maxTransfer is
        // not used.
        if (doTransfer) {
            FoundryPatternEncoding.encodeToTerminal(container, recipe.value());
        }
        // A null result tells JEI there is no error, so the transfer button is offered for every
        // foundry recipe in this terminal.
        return null;
    }
}
