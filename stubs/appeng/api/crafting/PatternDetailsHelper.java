// Stand-in for AE2's PatternDetailsHelper: encodes processing patterns onto pattern items.
package appeng.api.crafting;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class PatternDetailsHelper {
    private PatternDetailsHelper() {
    }

    /** A new processing pattern item holding both lists (null entries allowed for empty slots). */
    public static ItemStack encodeProcessingPattern(List<GenericStack> sparseInputs, List<GenericStack> sparseOutputs) {
        ItemStack stack = AEItems.PROCESSING_PATTERN.stack();
        stack.set(AEComponents.ENCODED_PROCESSING_PATTERN, new EncodedProcessingPattern(sparseInputs, sparseOutputs));
        return stack;
    }
}
