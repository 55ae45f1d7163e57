// Stand-in for AE2's AEProcessingPattern: a decoded processing pattern item.
package appeng.crafting.pattern;

import appeng.api.crafting.EncodedProcessingPattern;
import appeng.api.crafting.IPatternDetails;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import java.util.List;
import java.util.Objects;

import net.minecraft.world.level.Level;

/**
 * Wraps a processing pattern item and serves its encoded inputs and outputs.
 */
public class AEProcessingPattern implements IPatternDetails {
    private final AEItemKey definition;
    private final EncodedProcessingPattern encoded;

    public AEProcessingPattern(AEItemKey definition) {
        this.definition = definition;
        this.encoded = Objects.requireNonNull(definition.toStack().get(AEComponents.ENCODED_PROCESSING_PATTERN));
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }

    /** The inputs with null for empty slots. */
    public List<GenericStack> getSparseInputs() {
        return encoded.sparseInputs();
    }

    @Override
    public IInput[] getInputs() {
        // Each non-null input slot becomes its own input, so equal stacks are not merged, unlike
        // AE2, which condenses equal stacks into one input.
        return encoded.sparseInputs().stream().filter(Objects::nonNull).map(Input::new).toArray(IInput[]::new);
    }

    @Override
    public List<GenericStack> getOutputs() {
        return encoded.sparseOutputs().stream().filter(Objects::nonNull).toList();
    }

    private record Input(GenericStack stack) implements IInput {
        @Override
        public GenericStack[] getPossibleInputs() {
            return new GenericStack[] { new GenericStack(stack.what(), 1) };
        }

        @Override
        public long getMultiplier() {
            return stack.amount();
        }

        @Override
        public boolean isValid(AEKey input, Level level) {
            return input.equals(stack.what());
        }

        @Override
        public AEKey getRemainingKey(AEKey template) {
            return null;
        }
    }
}
