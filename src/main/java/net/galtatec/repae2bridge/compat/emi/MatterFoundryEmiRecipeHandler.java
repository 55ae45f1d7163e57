package net.galtatec.repae2bridge.compat.emi;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.handler.StandardRecipeHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.inventory.Slot;
import net.galtatec.repae2bridge.menu.MatterFoundryMenu;

/**
 * Lets EMI fill the foundry's input slots from the player inventory and from the input slots
 * themselves.
 */
public final class MatterFoundryEmiRecipeHandler implements StandardRecipeHandler<MatterFoundryMenu> {

    @Override
    public List<Slot> getInputSources(MatterFoundryMenu handler) {
        List<Slot> slots = new ArrayList<>();
        slots.addAll(handler.getPlayerSlotsForTransfer());
        // Besides the player inventory, only the recipe input slots act as sources
        slots.addAll(handler.getFoundryInputSlots());
        return slots;
    }

    @Override
    public List<Slot> getCraftingSlots(MatterFoundryMenu handler) {
        // The foundry's recipe input slots
        return handler.getFoundryInputSlots();
    }

    @Override
    public List<Slot> getCraftingSlots(EmiRecipe emiRecipe, MatterFoundryMenu handler) {
        // Return only as many slots as the recipe actually has inputs
        List<Slot> all = handler.getFoundryInputSlots();
        // This counts item inputs only. For example, 2 inputs with 5 slots returns the first 2.
        // Zero inputs, or at least as many inputs as slots, returns all slots.
        int n = emiRecipe.getInputs().size();
        if (n > 0 && n < all.size()) {
            return all.subList(0, n);
        }
        return all;
    }

    @Override
    public boolean supportsRecipe(EmiRecipe emiRecipe) {
        // Matches by class or by category, so any recipe placed in FOUNDRY is accepted.
        return emiRecipe instanceof MatterFoundryEmiRecipe || emiRecipe.getCategory() == RepAE2BridgeEmiPlugin.FOUNDRY;
    }
}
