// Stand-in for AE2's EncodingHelper: puts a recipe viewer's recipe into the pattern encoding terminal.
package appeng.integration.modules.itemlists;

import appeng.api.stacks.GenericStack;
import appeng.menu.me.items.PatternEncodingTermMenu;
import appeng.parts.encoding.EncodingMode;

import java.util.List;

public final class EncodingHelper {
    private EncodingHelper() {
    }

    /**
     * Switches the terminal to PROCESSING and fills its processing slots: each input slot gets the
     * first alternative of its list (empty lists leave the slot empty), outputs in order.
     */
    public static void encodeProcessingRecipe(PatternEncodingTermMenu menu, List<List<GenericStack>> genericIngredients,
            List<GenericStack> genericResults) {
        menu.setMode(EncodingMode.PROCESSING);
        menu.clearProcessingSlots();
        for (int i = 0; i < Math.min(genericIngredients.size(), menu.getProcessingInputSlotCount()); i++) {
            List<GenericStack> options = genericIngredients.get(i);
            menu.setProcessingInput(i, options == null || options.isEmpty() ? null : options.get(0));
        }
        for (int i = 0; i < Math.min(genericResults.size(), menu.getProcessingOutputSlotCount()); i++) {
            menu.setProcessingOutput(i, genericResults.get(i));
        }
    }
}
