package net.galtatec.repae2bridge.ae2.encoding;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.calculation.MatterCompound;
import com.buuz135.replication.calculation.MatterValue;
import com.buuz135.replication.calculation.ReplicationCalculation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.galtatec.repae2bridge.ae2.MatterAmountMath;
import net.galtatec.repae2bridge.ae2.ReplicationMatterKey;
import net.galtatec.repae2bridge.ae2.matter.MatterTankItemHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers for matter encoding of items.
 * <ul>
 *   <li>{@link #computeMatterOutputs(ItemStack, long, List)}: matter outputs for (template, count), with
 *       user-preferred ordering.</li>
 *   <li>{@link #cyclePreferredOrder(List)}: shifts the user preference by one slot.</li>
 *   <li>{@link #encodeProcessingPattern(AEKey, long, List)} / two-arg overload: build an
 *       ItemStack-encoded AE2 processing pattern: item input, matter outputs only.</li>
 * </ul>
 * Every matter stack is emitted as a {@link ReplicationMatterKey}.
 */
public final class MatterEncodingHelper {

    private MatterEncodingHelper() {
    }

    /**
     * Builds the list of matter outputs required to encode {@code (template, count)}, with an optional
     * user preference order. Every returned stack is bridged through {@link ReplicationMatterKey}.
     *
     * @param template        the item whose matter is computed (stack of 1; count ignored).
     * @param count           how many copies to encode in the pattern (>= 1).
     * @param preferredOrder  optional initial matter order (persistent user preference); null = default.
     * @return the outputs, or null if the template is not matter-compatible / count invalid.
     */
    @Nullable
    public static List<GenericStack> computeMatterOutputs(ItemStack template, long count,
                                                          @Nullable List<Identifier> preferredOrder) {
        // Returns null for an empty template or a count below 1, so callers never encode a
        // zero-size pattern.
        if (template == null || template.isEmpty() || count <= 0L) {
            return null;
        }
        MatterCompound compound = ReplicationCalculation.getMatterCompound(template);
        if (compound == null || compound.getValues().isEmpty()) {
            return null;
        }
        // Collect bridged outputs indexed by matter id; skip EMPTY, non-positive and unselectable.
        Map<Identifier, GenericStack> byId = new HashMap<>();
        for (MatterValue value : compound.getValues().values()) {
            if (value == null || value.getMatter() == null || value.getMatter().equals(MatterType.EMPTY)) {
                continue;
            }
            if (!MatterTankItemHelper.isSelectableMatter(value.getMatter())) {
                continue;
            }
            double perItem = value.getAmount();
            // Scales the per-item value by count. A result of zero or less drops this matter from
            // the outputs.
            long encoded = MatterAmountMath.ceilTimesCount(perItem, count);
            if (encoded <= 0L) {
                continue;
            }
            ReplicationMatterKey key = ReplicationMatterKey.of(value.getMatter());
            if (key == null) {
                continue;
            }
            // Keyed by registry id, so a later value mapping to the same id replaces the earlier
            // one.
            byId.put(key.getRegistryId(), new GenericStack(key, encoded));
        }
        if (byId.isEmpty()) {
            return null;
        }

        // Order: user preference first; remaining entries appended in registry-id order.
        List<GenericStack> outputs = new ArrayList<>();
        Set<Identifier> used = new HashSet<>();
        // Ids in the preference that have no output are ignored. Outputs missing from the
        // preference go after the listed ones.
        if (preferredOrder != null) {
            for (Identifier id : preferredOrder) {
                GenericStack stack = byId.get(id);
                if (stack != null) {
                    outputs.add(stack);
                    used.add(id);
                }
            }
        }
        // Sorting by the id string makes the order deterministic despite HashMap iteration order.
        byId.entrySet().stream()
                .filter(e -> !used.contains(e.getKey()))
                .sorted(Comparator.comparing(e -> e.getKey().toString()))
                .forEach(e -> outputs.add(e.getValue()));
        return outputs;
    }

    /** Convenience overload without a user preference order. */
    @Nullable
    public static List<GenericStack> computeMatterOutputs(ItemStack template, long count) {
        return computeMatterOutputs(template, count, null);
    }

    /**
     * Shifts the user preference by one slot: moves the matter at index 0 to the end of the list.
     * No-op if the list is null or has fewer than two entries.
     */
    public static void cyclePreferredOrder(List<Identifier> order) {
        if (order == null || order.size() < 2) {
            return;
        }
        // Rotates in place, so the list must be mutable. Example: [a, b, c] becomes [b, c, a].
        Identifier first = order.remove(0);
        order.add(first);
    }

    /** Matter ids of {@code outputs} in list order; used to persist the current preference order. */
    public static List<Identifier> idsOf(List<GenericStack> outputs) {
        List<Identifier> ids = new ArrayList<>(outputs.size());
        for (GenericStack stack : outputs) {
            // Stacks that are not matter keys are skipped, so the result can be shorter than
            // outputs.
            if (stack.what() instanceof ReplicationMatterKey matterKey) {
                ids.add(matterKey.getRegistryId());
            }
        }
        return ids;
    }

    /**
     * Encodes an AE2 processing pattern with {@code count} of item {@code input} as input and its matter
     * outputs in {@code preferredOrder} (see {@link #computeMatterOutputs(ItemStack, long, List)}).
     * @return a PATTERN ItemStack, or null if {@code input} is not an AEItemKey or not matter-compatible.
     */
    @Nullable
    public static ItemStack encodeProcessingPattern(@Nullable AEKey input, long count,
                                                    @Nullable List<Identifier> preferredOrder) {
        if (!(input instanceof AEItemKey itemKey) || count <= 0L) {
            return null;
        }
        // Matter is computed from a single-item sample; computeMatterOutputs scales by count
        // itself.
        ItemStack sample = itemKey.toStack(1);
        List<GenericStack> outputs = computeMatterOutputs(sample, count, preferredOrder);
        if (outputs == null || outputs.isEmpty()) {
            return null;
        }
        // One input of count items, matched by outputs already scaled for count copies.
        List<GenericStack> inputs = Collections.singletonList(new GenericStack(itemKey, count));
        return PatternDetailsHelper.encodeProcessingPattern(inputs, outputs);
    }

    /** Convenience overload without a user preference order. */
    @Nullable
    public static ItemStack encodeProcessingPattern(@Nullable AEKey input, long count) {
        return encodeProcessingPattern(input, count, null);
    }
}
