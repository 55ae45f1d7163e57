// Stand-in for AE2's IPatternDetails: a crafting pattern (inputs, outputs, the item that defines it).
package appeng.api.crafting;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import java.util.List;

import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public interface IPatternDetails {
    /** The item that defines the pattern (an encoded pattern, or for virtual patterns the output). */
    AEItemKey getDefinition();

    IInput[] getInputs();

    List<GenericStack> getOutputs();

    default GenericStack getPrimaryOutput() {
        return getOutputs().get(0);
    }

    default boolean supportsPushInputsToExternalInventory() {
        return true;
    }

    default PatternDetailsTooltip getTooltip(Level level, TooltipFlag flags) {
        var tooltip = new PatternDetailsTooltip(PatternDetailsTooltip.OUTPUT_TEXT_PRODUCES);
        tooltip.addInputsAndOutputs(this);
        return tooltip;
    }

    /** One input slot: the accepted stacks (per craft: their amount times the multiplier). */
    interface IInput {
        GenericStack[] getPossibleInputs();

        long getMultiplier();

        boolean isValid(AEKey input, Level level);

        /** What is left of the input after crafting (e.g. a bucket), or null. */
        @Nullable
        AEKey getRemainingKey(AEKey template);
    }
}
