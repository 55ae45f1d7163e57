/*
 * Hooks matter foundry recipes into REI on the client. It adds the category with the foundry block
 * as its workstation and builds one display for each recipe returned by
 * FoundryRecipeLists.collect. It also makes a region of MatterFoundryScreen open the category,
 * registers two transfer handlers, and hides the mega matter cell housing item when MegaCells
 * isn't loaded.
 */
package net.galtatec.repae2bridge.compat.rei;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.client.registry.screen.ScreenRegistry;
import me.shedaniel.rei.api.client.registry.transfer.TransferHandlerRegistry;
import me.shedaniel.rei.api.common.util.EntryStacks;
import me.shedaniel.rei.forge.REIPluginClient;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.galtatec.repae2bridge.block.ModBlocks;
import net.galtatec.repae2bridge.client.gui.MatterFoundryScreen;
import net.galtatec.repae2bridge.compat.FoundryRecipeLists;
import net.galtatec.repae2bridge.compat.MegaCellsCompat;
import net.galtatec.repae2bridge.item.ModItems;
import net.galtatec.repae2bridge.recipe.MatterFoundryRecipe;

/** REI client tie-in for matter foundry recipes and click area  */
@REIPluginClient
public class RepAE2BridgeReiPlugin implements REIClientPlugin {

    @Override
    public void registerCategories(CategoryRegistry registry) {
        registry.add(new MatterFoundryReiCategory());
        // Listing the foundry block as a workstation lets REI show this category when a player
        // looks up the block's uses.
        registry.addWorkstations(MatterFoundryReiCategory.CATEGORY_ID, EntryStacks.of(ModBlocks.MATTER_FOUNDRY.get()));
    }

    @Override
    public void registerDisplays(DisplayRegistry registry) {
        // Each display is built here, and its constructor resolves ingredients and matter types at
        // that point rather than when the display is drawn.
        for (RecipeHolder<MatterFoundryRecipe> r : FoundryRecipeLists.collect()) {
            registry.add(new MatterFoundryReiDisplay(r));
        }
    }

    @Override
    public void registerScreens(ScreenRegistry registry) {
        // Clicking inside this rectangle on a MatterFoundryScreen opens the foundry category.
        registry.registerContainerClickArea(
            new Rectangle(99, 41, 21, 11),
            MatterFoundryScreen.class,
            MatterFoundryReiCategory.CATEGORY_ID
        );
    }

    @Override
    public void registerTransferHandlers(TransferHandlerRegistry registry) {
        registry.register(new MatterFoundryReiTransferHandler());
        // Foundry recipes can also be encoded in an AE2 pattern encoding terminal.
        registry.register(new FoundryPatternReiTransferHandler());
    }

    @Override
    public void registerEntries(EntryRegistry registry) {
        // Without MegaCells loaded, the housing item is removed from REI's entry list so it
        // doesn't appear in the item browser.
        if (!MegaCellsCompat.isLoaded()) {
            registry.removeEntryIf(stack -> {
                return stack.getValue() instanceof ItemStack itemStack &&
                    itemStack.is(ModItems.MEGA_MATTER_CELL_HOUSING.get());
            });
        }
    }
}
