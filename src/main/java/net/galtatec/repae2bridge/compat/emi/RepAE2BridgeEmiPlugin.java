/*
 * Registers the Matter Foundry with EMI through its entrypoint. It adds the category, with the
 * foundry block as both icon and workstation, and the recipe handler for the foundry menu. It also
 * adds one display recipe per collected foundry recipe. The mega matter cell housing is hidden
 * when megacells is not loaded.
 */
package net.galtatec.repae2bridge.compat.emi;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.galtatec.repae2bridge.block.ModBlocks;
import net.galtatec.repae2bridge.compat.FoundryRecipeLists;
import net.galtatec.repae2bridge.compat.MegaCellsCompat;
import net.galtatec.repae2bridge.item.ModItems;
import net.galtatec.repae2bridge.menu.MatterFoundryMenu;
import net.galtatec.repae2bridge.recipe.MatterFoundryRecipe;

@EmiEntrypoint
public class RepAE2BridgeEmiPlugin implements EmiPlugin {

    public static final Identifier FOUNDRY_ID = Identifier.fromNamespaceAndPath("rep_ae2_bridge", "matter_foundry");
    /**
     * One shared instance is returned by every foundry recipe's getCategory, and the handler's
     * supportsRecipe compares categories against it by identity.
     */
    public static final EmiRecipeCategory FOUNDRY = new EmiRecipeCategory(FOUNDRY_ID, EmiStack.of(ModBlocks.MATTER_FOUNDRY.get()));

    @Override
    public void register(EmiRegistry registry) {
        registry.addCategory(FOUNDRY);
        registry.addWorkstation(FOUNDRY, EmiStack.of(ModBlocks.MATTER_FOUNDRY.get()));

        registry.addRecipeHandler(MatterFoundryMenu.TYPE, new MatterFoundryEmiRecipeHandler());

        // collect reads only the integrated server's recipe manager, so on a client connected to a
        // remote server no foundry recipes are added here.
        for (RecipeHolder<MatterFoundryRecipe> holder : FoundryRecipeLists.collect()) {
            registry.addRecipe(new MatterFoundryEmiRecipe(holder));
        }

        if (!MegaCellsCompat.isLoaded()) {
            registry.removeEmiStacks(EmiStack.of(ModItems.MEGA_MATTER_CELL_HOUSING.get()));
        }
    }
}
