/*
 * Fills an AE2 pattern encoding terminal with a processing pattern built from a Matter Foundry
 * recipe. Each counted item ingredient becomes one input entry that lists every matching item at
 * the required count. Each matter cost that resolves becomes a single-option input keyed by
 * Replication matter. The recipe result is the only output. Matter mode is switched off and
 * processing mode set before EncodingHelper writes the lists.
 */
package net.galtatec.repae2bridge.compat;

import appeng.api.stacks.GenericStack;
import appeng.integration.modules.itemlists.EncodingHelper;
import appeng.menu.me.items.PatternEncodingTermMenu;
import appeng.parts.encoding.EncodingMode;

import com.buuz135.replication.api.IMatterType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.galtatec.repae2bridge.ae2.ReplicationMatterKey;
import net.galtatec.repae2bridge.menu.MatterEncodingMenuAccess;
import net.galtatec.repae2bridge.recipe.MatterFoundryRecipe;

/** Encodes a {@link MatterFoundryRecipe} onto an AE2 pattern terminal via {@link EncodingHelper}. */
public final class FoundryPatternEncoding {

    private FoundryPatternEncoding() {
    }

    public static void encodeToTerminal(PatternEncodingTermMenu menu, MatterFoundryRecipe recipe) {
        if (menu instanceof MatterEncodingMenuAccess access && access.repAe2Bridge$isMatterMode()) {
            access.repAe2Bridge$setMatterMode(false);
        }
        menu.setMode(EncodingMode.PROCESSING);

        List<List<GenericStack>> inputs = new ArrayList<>();
        for (MatterFoundryRecipe.CountedIngredient counted : recipe.getInputs()) {
            List<GenericStack> options = FoundryRecipeLists
                    .expandIngredient(counted.ingredient(), counted.count())
                    .stream()
                    .map(GenericStack::fromItemStack)
                    .filter(Objects::nonNull)
                    .toList();
            // An ingredient that expands to no items, or whose stacks all fail conversion, is
            // dropped rather than added empty, so later inputs move up one position.
            if (!options.isEmpty()) {
                inputs.add(options);
            }
        }
        for (MatterFoundryRecipe.MatterCost cost : recipe.getMatter()) {
            // A cost is skipped if its matter type does not resolve or has no AE2 key.
            IMatterType type = cost.resolve();
            if (type == null) {
                continue;
            }
            ReplicationMatterKey key = ReplicationMatterKey.of(type);
            if (key == null) {
                continue;
            }
            // The amount is clamped to at least 1, so a cost of 0 is encoded as 1 unit of that
            // matter.
            long amount = Math.max(1L, cost.amount());
            inputs.add(List.of(new GenericStack(key, amount)));
        }

        List<GenericStack> outputs = new ArrayList<>();
        GenericStack result = GenericStack.fromItemStack(recipe.getResultItem());
        // If the result cannot be converted, the output list stays empty and the pattern is
        // encoded with no outputs.
        if (result != null) {
            outputs.add(result);
        }

        EncodingHelper.encodeProcessingRecipe(menu, inputs, outputs);
    }
}
