/*
 * Builds a virtual AE2 pattern that turns a set of Replication matter amounts into one of an item.
 * The factory reads Replication's matter compound for the stack and rounds each amount up to a
 * whole count. It returns null when the stack is null or empty, has no item key, has no compound,
 * or yields no usable input. Each input accepts only its one matter key, scaled by the rounded
 * amount, and leaves nothing behind. Patterns compare equal by output item alone.
 */
package net.galtatec.repae2bridge.ae2.encoding;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsTooltip;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.buuz135.replication.calculation.MatterCompound;
import com.buuz135.replication.calculation.MatterValue;
import com.buuz135.replication.calculation.ReplicationCalculation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.galtatec.repae2bridge.ae2.ReplicationMatterKey;

import org.jetbrains.annotations.Nullable;

/**
 * Virtual {@link IPatternDetails}: N matter inputs -> 1 replicating item.
 */
public final class ReplicationBridgePatternDetails implements IPatternDetails {

    private final AEItemKey definition;
    private final IInput[] inputs;
    private final List<GenericStack> outputs;
    private final ItemStack replicatingStack;

    private ReplicationBridgePatternDetails(AEItemKey definition,
                                            ItemStack replicatingStack,
                                            IInput[] inputs) {
        this.definition = Objects.requireNonNull(definition, "definition");
        // Copied here and again in getReplicatingStack, so neither the caller's stack nor a
        // returned one can change the stored stack.
        this.replicatingStack = replicatingStack.copy();
        this.inputs = inputs;
        // The output is fixed at one item, so the inputs give the matter needed for a single item.
        this.outputs = List.of(new GenericStack(definition, 1));
    }

    @Nullable
    public static ReplicationBridgePatternDetails of(ItemStack replicatingStack) {
        if (replicatingStack == null || replicatingStack.isEmpty()) return null;
        // The key comes from the item alone, so stack data is not part of the definition, while
        // the matter below is computed from the full stack.
        AEItemKey outputKey = AEItemKey.of(replicatingStack.getItem());
        if (outputKey == null) return null;

        MatterCompound matterCompound = ReplicationCalculation.getMatterCompound(replicatingStack);
        if (matterCompound == null) return null;

        List<IInput> inputList = new ArrayList<>();
        for (MatterValue matterValue : matterCompound.getValues().values()) {
            ReplicationMatterKey key = ReplicationMatterKey.of(matterValue.getMatter());
            // Matter types with no key are skipped without error.
            if (key == null) continue;
            // Rounds up to whole units. For example, 2.3 becomes 3 and is requested in full, while
            // 0.0 or -1.5 round to 0 or -1 and are skipped on the next line.
            long amount = (long) Math.ceil(matterValue.getAmount());
            if (amount <= 0L) continue;
            inputList.add(new MatterInput(key, amount));
        }
        // When every entry was skipped, there is no pattern.
        if (inputList.isEmpty()) return null;
        return new ReplicationBridgePatternDetails(outputKey, replicatingStack,
                inputList.toArray(IInput[]::new));
    }

    public ItemStack getReplicatingStack() {
        return replicatingStack.copy();
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }

    @Override
    public IInput[] getInputs() {
        return inputs;
    }

    @Override
    public List<GenericStack> getOutputs() {
        return outputs;
    }

    @Override
    public boolean supportsPushInputsToExternalInventory() {
        return false;
    }

    @Override
    public PatternDetailsTooltip getTooltip(Level level, TooltipFlag flags) {
        var tooltip = new PatternDetailsTooltip(PatternDetailsTooltip.OUTPUT_TEXT_PRODUCES);
        tooltip.addProperty(Component.literal("Replication (AE2 Bridge)"));
        tooltip.addInputsAndOutputs(this);
        return tooltip;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the output item counts here, which matches hashCode. Two patterns for the same item
        // are equal even if their inputs or stacks differ.
        return obj instanceof ReplicationBridgePatternDetails other
                && this.definition.equals(other.definition);
    }

    @Override
    public int hashCode() {
        return definition.hashCode();
    }

    private static final class MatterInput implements IInput {
        private final GenericStack[] template;
        private final long multiplier;

        private MatterInput(ReplicationMatterKey key, long amount) {
            // The template holds one unit of the key and the multiplier carries the count. An
            // amount of 3 thus asks for 1 × 3 = 3 of that matter per craft.
            this.template = new GenericStack[] { new GenericStack(key, 1L) };
            this.multiplier = amount;
        }

        @Override public GenericStack[] getPossibleInputs() { return template; }
        @Override public long getMultiplier() { return multiplier; }
        /**
         * Accepts only the exact key in the template and ignores the level.
         */
        @Override public boolean isValid(AEKey input, Level level) { return input.matches(template[0]); }
        /**
         * Null means no item or key is left over after the input is used.
         */
        @Nullable @Override public AEKey getRemainingKey(AEKey template) { return null; }
    }
}
