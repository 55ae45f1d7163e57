/*
 * Static helpers that recognise Replication matter tank items by registry id, read the stored
 * matter from their data components, and step through the matter type registry. getContainedMatter
 * takes the tag from the TILE component, or else TANK_STORAGE. It searches that tag for a
 * MatterName entry and resolves the name in the matter registry. getContainedGenericStack turns
 * the result into an AE2 stack. firstMatterType and nextMatterType walk the registry in iteration
 * order, skipping non-selectable types, so a selection can be cycled.
 */
package net.galtatec.repae2bridge.ae2.matter;

import appeng.api.stacks.GenericStack;

import com.buuz135.replication.ReplicationAttachments;
import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.matter_fluid.MatterStack;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.galtatec.repae2bridge.ae2.ReplicationMatterKey;

import org.jetbrains.annotations.Nullable;

/** Reads {@link MatterStack} from a Replication matter_tank / creative_matter_tank item */
public final class MatterTankItemHelper {

    private MatterTankItemHelper() {}

    /**
     * Matches only the replication namespace with path matter_tank or creative_matter_tank. An
     * empty stack never counts as a tank.
     */
    public static boolean isMatterTankItem(ItemStack stack) {
        if (stack.isEmpty()) return false;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return "replication".equals(id.getNamespace())
                && (id.getPath().equals("matter_tank") || id.getPath().equals("creative_matter_tank"));
    }

    /**
     * Same id test as the ItemStack overload, but without the empty-stack check.
     */
    public static boolean isMatterTankItem(ItemLike item) {
        Identifier id = BuiltInRegistries.ITEM.getKey(item.asItem());
        return "replication".equals(id.getNamespace())
                && (id.getPath().equals("matter_tank") || id.getPath().equals("creative_matter_tank"));
    }

    /** Reads stored matter from ReplicationAttachments (TILE) or TANK_STORAGE fallback */
    @Nullable
    public static MatterStack getContainedMatter(ItemStack stack) {
        if (!isMatterTankItem(stack)) return null;

        CompoundTag root = null;
        // TILE takes precedence when both components are present.
        if (stack.has(ReplicationAttachments.TILE)) {
            root = stack.get(ReplicationAttachments.TILE);
        } else if (stack.has(ReplicationAttachments.TANK_STORAGE)) {
            root = stack.get(ReplicationAttachments.TANK_STORAGE);
        }
        if (root == null) return null;

        CompoundTag tankTag = findMatterTag(root);
        if (tankTag == null || !tankTag.contains("MatterName")) return null;

        // From here, each failed step returns null: a blank name, an amount of zero or less, an
        // unparsable id, a missing registry or an unknown type.
        String name = tankTag.contains("MatterName") ? tankTag.getStringOr("MatterName", "") : "";
        if (name.isEmpty()) return null;
        double amount = tankTag.contains("Amount") ? tankTag.getDoubleOr("Amount", 0.0) : 0.0;
        if (amount <= 0.0) return null;

        Identifier matterId = Identifier.tryParse(name);
        if (matterId == null || ReplicationRegistry.MATTER_TYPES_REGISTRY == null) return null;

        IMatterType type = ReplicationRegistry.MATTER_TYPES_REGISTRY.getValue(matterId);
        if (type == null) return null;
        return new MatterStack(type, amount);
    }

    /**
     * Same as {@link #getContainedMatter(ItemStack)} but mapped to an AE2 {@link GenericStack}
     * with {@link ReplicationMatterKey}.
     */
    @Nullable
    public static GenericStack getContainedGenericStack(ItemStack stack) {
        MatterStack matter = getContainedMatter(stack);
        if (matter == null || matter.isEmpty()) return null;
        ReplicationMatterKey key = ReplicationMatterKey.of(matter.getMatterType());
        if (key == null) return null;
        // Fractional matter is floored to whole AE2 units, so 12.7 becomes 12. Anything below 1
        // yields null.
        long amount = Math.max(0L, (long) Math.floor(matter.getAmount()));
        return amount <= 0L ? null : new GenericStack(key, amount);
    }

    /** Whether this type is a usable cyclable selection (filters out the empty sentinel). */
    public static boolean isSelectableMatter(@Nullable IMatterType type) {
        // Rejects null, the EMPTY constant, and any type whose name is null, empty or equal to
        // "empty" ignoring case.
        if (type == null) return false;
        if (type.equals(MatterType.EMPTY)) return false;
        String name = type.getName();
        return name != null && !name.isEmpty() && !"empty".equalsIgnoreCase(name);
    }

    /** First selectable matter type in the registry, or null if unavailable. */
    @Nullable
    public static IMatterType firstMatterType() {
        Registry<IMatterType> registry = ReplicationRegistry.MATTER_TYPES_REGISTRY;
        if (registry == null) return null;
        for (IMatterType type : registry) {
            if (isSelectableMatter(type)) return type;
        }
        return null;
    }

    /**
     * Next selectable matter type after {@code current} in registry order, wrapping around.
     * If {@code current} is null/unknown/empty, returns the first selectable type.
     */
    @Nullable
    public static IMatterType nextMatterType(@Nullable IMatterType current) {
        Registry<IMatterType> registry = ReplicationRegistry.MATTER_TYPES_REGISTRY;
        if (registry == null) return null;
        // When current is null or not selectable, the first selectable type is returned
        // immediately.
        boolean takeNext = current == null || !isSelectableMatter(current);
        IMatterType first = null;
        for (IMatterType type : registry) {
            if (!isSelectableMatter(type)) continue;
            if (first == null) first = type;
            if (takeNext) return type;
            // Once current is passed, the next selectable type is returned. With types A, B and C:
            // current B gives C, and current C runs off the end and gives A. A selectable current
            // that is not in the registry also ends with A.
            if (type.equals(current)) takeNext = true;
        }
        return first; // wrapped or current was last
    }

    // ---------- NBT search ----------

    @Nullable
    private static CompoundTag findMatterTag(CompoundTag root) {
        if (root.contains("MatterName")) return root;
        if (root.contains("tank") && root.get("tank") instanceof CompoundTag tank) {
            if (tank.contains("MatterName")) return tank;
            for (String key : tank.keySet()) {
                Tag child = tank.get(key);
                if (child instanceof CompoundTag nested && nested.contains("MatterName")) return nested;
            }
        }
        for (String key : root.keySet()) {
            Tag child = root.get(key);
            if (child instanceof CompoundTag nested) {
                CompoundTag found = findMatterTag(nested);
                if (found != null) return found;
            }
        }
        return null;
    }
}
