// Stand-in for AE2's PatternDetailsHelper: encodes processing patterns onto pattern items.
package appeng.api.crafting;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.pattern.AEProcessingPattern;
import appeng.core.definitions.AEItems;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class PatternDetailsHelper {
    private PatternDetailsHelper() {
    }

    /** A new processing pattern item holding both lists (null entries allowed for empty slots). */
    public static ItemStack encodeProcessingPattern(List<GenericStack> sparseInputs, List<GenericStack> sparseOutputs) {
        ItemStack stack = AEItems.PROCESSING_PATTERN.stack();
        stack.set(AEComponents.ENCODED_PROCESSING_PATTERN, new EncodedProcessingPattern(sparseInputs, sparseOutputs));
        return stack;
    }

    public static boolean isEncodedPattern(ItemStack stack) {
        return stack.get(AEComponents.ENCODED_PROCESSING_PATTERN) != null;
    }

    /** The pattern the stack encodes, or null. */
    @Nullable
    public static IPatternDetails decodePattern(ItemStack stack, Level level) {
        return isEncodedPattern(stack) ? new AEProcessingPattern(AEItemKey.of(stack)) : null;
    }
}
