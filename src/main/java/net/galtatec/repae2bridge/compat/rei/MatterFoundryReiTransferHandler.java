/*
 * Lets REI move a Matter Foundry recipe's item inputs from the player's inventory into the
 * foundry's input slots. checkApplicable limits the handler to the foundry menu showing this
 * category. The slot methods turn the menu's foundry and player slots into REI accessors.
 * getInputsIndexed ties each recipe input to a slot by position, and handle uses REI's default
 * transfer.
 */
package net.galtatec.repae2bridge.compat.rei;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import me.shedaniel.rei.api.client.registry.transfer.TransferHandler;
import me.shedaniel.rei.api.client.registry.transfer.simple.SimpleTransferHandler;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.entry.InputIngredient;
import me.shedaniel.rei.api.common.transfer.info.stack.SlotAccessor;

import net.minecraft.world.item.ItemStack;
import net.galtatec.repae2bridge.menu.MatterFoundryMenu;

/**
 * Fills the Matter Foundry input slots from an REI recipe.
 */
public final class MatterFoundryReiTransferHandler implements SimpleTransferHandler {
    @Override
    public TransferHandler.ApplicabilityResult checkApplicable(TransferHandler.Context context) {
        // The casts in the slot methods assume this menu type.
        if (!(context.getMenu() instanceof MatterFoundryMenu)) {
            return TransferHandler.ApplicabilityResult.createNotApplicable();
        }
        if (!context.getDisplay().getCategoryIdentifier().equals(MatterFoundryReiCategory.CATEGORY_ID)) {
            return TransferHandler.ApplicabilityResult.createNotApplicable();
        }
        return TransferHandler.ApplicabilityResult.createApplicable();
    }

    @Override
    public Iterable<SlotAccessor> getInputSlots(TransferHandler.Context context) {
        MatterFoundryMenu menu = (MatterFoundryMenu) context.getMenu();
        // The order matters, because ingredient index i from getInputsIndexed goes into the i-th
        // slot of this list.
        return menu.getFoundryInputSlots().stream()
                .map(SlotAccessor::fromSlot)
                .collect(Collectors.toList());
    }

    @Override
    public Iterable<SlotAccessor> getInventorySlots(TransferHandler.Context context) {
        MatterFoundryMenu menu = (MatterFoundryMenu) context.getMenu();
        // These player slots are where REI looks for the ingredients to move.
        return menu.getPlayerSlotsForTransfer().stream()
                .map(SlotAccessor::fromSlot)
                .collect(Collectors.toList());
    }

    @Override
    public List<InputIngredient<ItemStack>> getInputsIndexed(TransferHandler.Context context) {
        if (context.getDisplay() instanceof MatterFoundryReiDisplay display) {
            List<InputIngredient<ItemStack>> indexed = new ArrayList<>();
            // Every ingredient advances the index, even one with no items: with inputs [A,
            // fluid-only, B], B gets index 2.
            int slotIndex = 0;
            for (EntryIngredient ingredient : display.getItemInputs()) {
                List<ItemStack> stacks = new ArrayList<>();
                for (EntryStack<?> stack : ingredient) {
                    // Non-item entries and empty stacks are skipped, so an ingredient's list may
                    // end up empty.
                    if (stack.getValue() instanceof ItemStack itemStack && !itemStack.isEmpty()) {
                        stacks.add(itemStack.copy());
                    }
                }
                indexed.add(InputIngredient.of(slotIndex, slotIndex, stacks));
                slotIndex++;
            }
            return indexed;
        }
        // Other display types fall back to REI's default indexing.
        return SimpleTransferHandler.super.getInputsIndexed(context);
    }

    @Override
    public TransferHandler.Result handle(TransferHandler.Context context) {
        return SimpleTransferHandler.super.handle(context);
    }
}
