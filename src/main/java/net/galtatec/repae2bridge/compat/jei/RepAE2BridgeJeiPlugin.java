/*
 * Registers the matter foundry with JEI: its recipe category, the recipes gathered by
 * FoundryRecipeLists.collect, the foundry block as catalyst, a click area on the foundry screen,
 * and two transfer paths. One transfer path fills the foundry itself and the other fills AE2's
 * pattern encoding terminal. Once the runtime is up, the plugin collects the recipes again and
 * adds any that JEI lacks. It also hides the MEGA housing item when MEGA Cells is absent.
 */
package net.galtatec.repae2bridge.compat.jei;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.galtatec.repae2bridge.block.ModBlocks;
import net.galtatec.repae2bridge.client.gui.MatterFoundryScreen;
import net.galtatec.repae2bridge.compat.FoundryRecipeLists;
import net.galtatec.repae2bridge.compat.MegaCellsCompat;
import net.galtatec.repae2bridge.item.ModItems;
import net.galtatec.repae2bridge.recipe.MatterFoundryRecipe;

@JeiPlugin
public class RepAE2BridgeJeiPlugin implements IModPlugin {

    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath("rep_ae2_bridge", "jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new MatterFoundryRecipeCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        registration.addRecipes(MatterFoundryRecipeCategory.RECIPE_TYPE, FoundryRecipeLists.collect());
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalysts(MatterFoundryRecipeCategory.RECIPE_TYPE, ModBlocks.MATTER_FOUNDRY.get());
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Clicking the rectangle 21 wide and 11 tall at 99,41 on the foundry screen opens the
        // foundry recipe category.
        registration.addRecipeClickArea(MatterFoundryScreen.class, 99, 41, 21, 11,
                MatterFoundryRecipeCategory.RECIPE_TYPE);
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        registration.addRecipeTransferHandler(new MatterFoundryTransferInfo());
        // The info object reports its own recipe type, while this overload for a full handler
        // takes the type as an argument.
        registration.addRecipeTransferHandler(
                new FoundryPatternEncodeTransferHandler(),
                MatterFoundryRecipeCategory.RECIPE_TYPE);
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        // Only the recipes of this second collect that JEI does not hold yet are added, so the
        // ones it already has are not listed twice.
        List<RecipeHolder<MatterFoundryRecipe>> recipes = FoundryRecipeLists.collect();
        if (!recipes.isEmpty()) {
            IRecipeManager manager = jeiRuntime.getRecipeManager();
            // existing holds what JEI already has for this type. contains compares with equals, so
            // a recipe counts as present only if an equal holder is listed.
            List<?> existing = manager.createRecipeLookup(MatterFoundryRecipeCategory.RECIPE_TYPE).get().toList();
            List<RecipeHolder<MatterFoundryRecipe>> missing = recipes.stream()
                    .filter(recipe -> !existing.contains(recipe))
                    .toList();
            if (!missing.isEmpty()) {
                manager.addRecipes(MatterFoundryRecipeCategory.RECIPE_TYPE, missing);
            }
        }
        // Hide the mega housing when MEGA Cells is not installed
        if (!MegaCellsCompat.isLoaded()) {
            // The housing is hidden from the ingredient list JEI shows to players.
            jeiRuntime.getIngredientManager().removeIngredientsAtRuntime(
                    VanillaTypes.ITEM_STACK, List.of(new ItemStack(ModItems.MEGA_MATTER_CELL_HOUSING.get())));
        }
    }
}
