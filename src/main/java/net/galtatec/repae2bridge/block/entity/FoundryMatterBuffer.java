package net.galtatec.repae2bridge.block.entity;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.galtatec.repae2bridge.recipe.MatterFoundryRecipe;
import net.galtatec.repae2bridge.util.MatterTypeInfo;
import net.galtatec.repae2bridge.util.MatterTypeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Matter buffer for the Foundry: holds only Replication matter.
 * <p>
 * Each matter type (keyed by {@link Identifier}) has its own tank.
 */
public final class FoundryMatterBuffer {

    /**
     * Maximum number of distinct matter types held, and number of display slots built.
     */
    public static final int MAX_TYPES = 18;

    /**
     * Upper cap on how much of any single material the buffer accepts when there is no recipe
     * driving the storage limit.
     */
    public static final double OPEN_INSERT_CAP = 1_000_000.0D;

    /**
     * Insertion order sets the order of tanks, extra display slots and displaySyncHash. Depleted
     * entries are removed, and roomFor and load keep at most MAX_TYPES keys.
     */
    private final LinkedHashMap<Identifier, Double> amounts = new LinkedHashMap<>();

    /** Per-slot UI data: matter type, buffered amount, and required recipe amount. */
    public record DisplaySlot(@Nullable IMatterType type, double buffered, double required) {
        public boolean isEmpty() {
            return type == null || (buffered <= 0.0 && required <= 0.0);
        }
        @Nullable
        public IMatterType type() {
            return type;
        }
    }

    public double getAmount(IMatterType type) {
        Identifier id = idOf(type);
        if (id == null) return 0.0D;
        return amounts.getOrDefault(id, 0.0D);
    }

    public void clearAll() {
        amounts.clear();
    }

    public boolean isEmpty() {
        return amounts.isEmpty();
    }

    /** Required amount for a material from the recipe, or 0 if not in the recipe. */
    public double getRequired(@Nullable MatterFoundryRecipe recipe, IMatterType type) {
        if (recipe == null || type == null) return 0.0D;
        Identifier id = idOf(type);
        if (id == null) return 0.0D;
        for (MatterFoundryRecipe.MatterCost cost : recipe.getMatter()) {
            // Negative recipe amounts are clamped to 0.
            if (id.equals(cost.matterId())) return Math.max(0, cost.amount());
        }
        return 0.0D;
    }

    /** Per-type insertion cap used when no recipe is set. */
    public double openInsertCap() {
        return OPEN_INSERT_CAP;
    }

    /**
     * Max amount insertable for this type. With a recipe, bounded by the recipe's required
     * amount; without one, bounded by {@link #OPEN_INSERT_CAP}.
     */
    public double roomFor(@Nullable MatterFoundryRecipe recipe, IMatterType type) {
        if (type == null || type.equals(MatterType.EMPTY)) {
            return 0.0D;
        }
        Identifier id = idOf(type);
        if (id == null) return 0.0D;
        // A new type is refused once MAX_TYPES distinct types are held, but types already present
        // can still be topped up.
        if (!amounts.containsKey(id) && amounts.size() >= MAX_TYPES) return 0.0D;
        if (recipe == null) {
            // Holding 400,000 against the 1,000,000 cap leaves room for 600,000.
            return Math.max(0.0D, OPEN_INSERT_CAP - getAmount(type));
        }
        double required = getRequired(recipe, type);
        if (required <= 0.0D) return 0.0D;
        // With 100 required and 30 buffered, room is 70. Materials not in the recipe get no room.
        return Math.max(0.0D, required - getAmount(type));
    }

    public boolean hasAllRequired(@Nullable MatterFoundryRecipe recipe) {
        if (recipe == null || recipe.getMatter().isEmpty()) return true;
        for (MatterFoundryRecipe.MatterCost cost : recipe.getMatter()) {
            IMatterType type = cost.resolve();
            if (type == null) {
                return false; // recipe references missing matter type
            }
            // The 1e-6 tolerance lets rounding leftovers count as enough, so 9.9999999 buffered
            // still meets a cost of 10.
            if (getAmount(type) + 1.0e-6D < cost.amount()) {
                return false;
            }
        }
        return true;
    }

    /** Consume the full recipe cost if available; returns false and does nothing otherwise. */
    public boolean consumeRequired(@Nullable MatterFoundryRecipe recipe) {
        // A null or empty recipe counts as satisfied and consumes nothing.
        if (recipe == null || recipe.getMatter().isEmpty()) return true;
        // Every cost is checked before anything is subtracted, so a shortfall in one material
        // leaves all amounts untouched.
        if (!hasAllRequired(recipe)) return false;
        for (MatterFoundryRecipe.MatterCost cost : recipe.getMatter()) {
            IMatterType type = cost.resolve();
            if (type == null) return false;
            Identifier id = idOf(type);
            if (id == null) return false;
            double left = amounts.getOrDefault(id, 0.0D) - cost.amount();
            // Near-zero leftovers are dropped so they do not keep holding one of the MAX_TYPES
            // places.
            if (left <= 1.0e-9D) {
                amounts.remove(id);
            } else {
                amounts.put(id, left);
            }
        }
        return true;
    }

    /** Inserts matter by type, capped per type by {@link #roomFor}. */
    public double insert(IMatterType type, double amount, @Nullable MatterFoundryRecipe recipe, boolean simulate) {
        if (type == null || type.equals(MatterType.EMPTY)) return 0.0D;
        if (amount <= 0.0D) return 0.0D;
        Identifier id = idOf(type);
        if (id == null) return 0.0D;
        double room = roomFor(recipe, type);
        if (room <= 0.0D) return 0.0D;

        // A partial insert is allowed; the return value is what was accepted.
        double toAdd = Math.min(amount, room);
        if (!simulate && toAdd > 0.0D) {
            amounts.put(id, amounts.getOrDefault(id, 0.0D) + toAdd);
        }
        return toAdd;
    }

    /** One virtual single-matter tank per required type, followed by any buffered non-required. */
    public List<IMatterTank> buildTanks(@Nullable MatterFoundryRecipe recipe) {
        List<IMatterTank> tanks = new ArrayList<>();
        LinkedHashMap<Identifier, Double> required = new LinkedHashMap<>();
        if (recipe != null) {
            for (MatterFoundryRecipe.MatterCost cost : recipe.getMatter()) {
                if (cost.resolve() == null) continue;
                required.put(cost.matterId(), (double) cost.amount());
            }
        }

        for (Map.Entry<Identifier, Double> e : required.entrySet()) {
            // Requirement tanks come first, and the total never exceeds MAX_TYPES.
            if (tanks.size() >= MAX_TYPES) break;
            tanks.add(new SlotTank(e.getKey(), e.getValue(), recipe));
        }

        for (Map.Entry<Identifier, Double> e : amounts.entrySet()) {
            if (tanks.size() >= MAX_TYPES) break;
            if (required.containsKey(e.getKey())) continue;
            if (e.getValue() <= 0.0D) continue;
            tanks.add(new SlotTank(e.getKey(), 0.0D, recipe));
        }

        return tanks;
    }

    /**
     * UI slots: one per recipe matter (buffered vs required), then any buffered matter not in the
     * recipe, padded to {@link #MAX_TYPES}.
     */
    public List<DisplaySlot> buildDisplay(@Nullable MatterFoundryRecipe recipe) {
        List<DisplaySlot> slots = new ArrayList<>(MAX_TYPES);
        for (IMatterTank tank : buildTanks(recipe)) {
            if (tank instanceof SlotTank st) {
                // requiredAmount holds the recipe amount, or 0 for buffered matter outside the recipe.
                slots.add(new DisplaySlot(st.resolveType(), st.getMatterAmount(), st.requiredAmount));
            }
        }
        // The result always has exactly MAX_TYPES entries, with empty slots at the end.
        while (slots.size() < MAX_TYPES) {
            slots.add(new DisplaySlot(null, 0.0D, 0.0D));
        }
        return slots;
    }

    /** Hash of the buffered amounts, used to detect display changes. */
    public int displaySyncHash() {
        // Seeded with the entry count and order-sensitive, so the same amounts inserted in a
        // different order give a different hash.
        int hash = amounts.size();
        for (Map.Entry<Identifier, Double> e : amounts.entrySet()) {
            hash = 31 * hash + e.getKey().hashCode();
            hash = 31 * hash + Double.hashCode(e.getValue());
        }
        return hash;
    }

    /**
     * Display from a map of required amounts: requirement slots first, then buffered matter
     * whose id is not required, padded to {@link #MAX_TYPES}.
     */
    public List<DisplaySlot> buildDisplayFromRequired(Map<Identifier, Integer> required) {
        List<DisplaySlot> slots = buildDisplayFromRequiredRecipeOnly(required);
        LinkedHashMap<Identifier, Double> req = new LinkedHashMap<>();
        if (required != null) {
            for (Map.Entry<Identifier, Integer> e : required.entrySet()) {
                if (e.getValue() != null && e.getValue() > 0) {
                    req.put(e.getKey(), e.getValue().doubleValue());
                }
            }
        }
        for (Map.Entry<Identifier, Double> e : amounts.entrySet()) {
            if (slots.size() >= MAX_TYPES) break;
            if (req.containsKey(e.getKey())) continue;
            if (e.getValue() <= 0.0D) continue;
            // drop trailing padding so the extra matter follows the requirement slots
            for (int last = slots.size() - 1; last >= 0 && slots.get(last).isEmpty(); last--) {
                slots.remove(last);
            }
            // Checked again after trimming, because the list may still be full of real slots.
            if (slots.size() >= MAX_TYPES) break;
            MatterTypeInfo info = MatterTypeUtil.getMatterInfoById(e.getKey());
            IMatterType type = info != null ? info.matterType() : null;
            slots.add(new DisplaySlot(type, e.getValue(), 0.0D));
        }
        while (slots.size() < MAX_TYPES) {
            slots.add(new DisplaySlot(null, 0.0D, 0.0D));
        }
        return slots;
    }

    /** Requirement slots only, padded to {@link #MAX_TYPES}. */
    public List<DisplaySlot> buildDisplayFromRequiredRecipeOnly(Map<Identifier, Integer> required) {
        List<DisplaySlot> slots = new ArrayList<>(MAX_TYPES);
        if (required != null) {
            for (Map.Entry<Identifier, Integer> e : required.entrySet()) {
                if (slots.size() >= MAX_TYPES) break;
                // Null, zero and negative requirements get no slot.
                if (e.getValue() == null || e.getValue() <= 0) continue;
                MatterTypeInfo info = MatterTypeUtil.getMatterInfoById(e.getKey());
                IMatterType type = info != null ? info.matterType() : null;
                slots.add(new DisplaySlot(type, amounts.getOrDefault(e.getKey(), 0.0D), e.getValue()));
            }
        }
        while (slots.size() < MAX_TYPES) {
            slots.add(new DisplaySlot(null, 0.0D, 0.0D));
        }
        return slots;
    }

    public void save(ValueOutput output) {
        ValueOutput.ValueOutputList list = output.childrenList("matterBuffer");
        for (Map.Entry<Identifier, Double> e : amounts.entrySet()) {
            // Non-positive amounts are not written.
            if (e.getValue() <= 0.0D) continue;
            ValueOutput child = list.addChild();
            child.store("id", Identifier.CODEC, e.getKey());
            child.putDouble("amount", e.getValue());
        }
    }

    public void load(ValueInput input) {
        // Cleared first so entries from earlier state do not survive a load.
        amounts.clear();
        input.childrenList("matterBuffer").ifPresent(children -> {
            for (ValueInput child : children) {
                Identifier id = child.read("id", Identifier.CODEC).orElse(null);
                double amount = child.getDoubleOr("amount", 0.0D);
                if (id == null || amount <= 0.0D) continue;
                amounts.put(id, amount);
                // Reading stops once MAX_TYPES entries are held, which keeps the same type limit
                // that insertion uses.
                if (amounts.size() >= MAX_TYPES) break;
            }
        });
    }

    @Nullable
    private static Identifier idOf(@Nullable IMatterType type) {
        if (type == null || type.equals(MatterType.EMPTY)) return null;
        var info = MatterTypeUtil.getMatterInfo(type);
        // A type without a registry id gets null, so everywhere it is treated like EMPTY and
        // rejected.
        return info != null ? info.registryId() : null;
    }

    private final class SlotTank implements IMatterTank {
        private final Identifier matterId;
        private final double requiredAmount;
        private final MatterFoundryRecipe recipe;

        private SlotTank(Identifier matterId, double requiredAmount, @Nullable MatterFoundryRecipe recipe) {
            this.matterId = matterId;
            this.requiredAmount = requiredAmount;
            this.recipe = recipe;
        }

        @Nullable
        private IMatterType resolveType() {
            MatterTypeInfo info = MatterTypeUtil.getMatterInfoById(matterId);
            return info != null ? info.matterType() : null;
        }

        @Override
        @NotNull
        public MatterStack getMatter() {
            IMatterType type = resolveType();
            double amt = amounts.getOrDefault(matterId, 0.0D);
            if (type == null || amt <= 0.0D) return MatterStack.EMPTY;
            return new MatterStack(type, amt);
        }

        @Override
        public double getMatterAmount() {
            return amounts.getOrDefault(matterId, 0.0D);
        }

        @Override
        public double getCapacity() {
            // Capacity never drops below the current contents. With 150 buffered and 100 required
            // it reports 150. A tank for non-required matter (requiredAmount 0) reports exactly its
            // contents.
            return Math.max(getMatterAmount(), requiredAmount);
        }

        @Override
        public boolean isMatterValid(MatterStack stack) {
            if (stack == null || stack.isEmpty()) return false;
            Identifier id = idOf(stack.getMatterType());
            // Accepts only this tank's own matter id, and only while roomFor still allows more.
            return matterId.equals(id) && roomFor(recipe, stack.getMatterType()) > 0.0D;
        }

        @Override
        public double fill(MatterStack resource, IFluidHandler.FluidAction action) {
            IMatterType type = resolveType();
            if (type == null || !isMatterValid(resource)) return 0.0D;
            // Any action other than execute is passed through as a simulation.
            return FoundryMatterBuffer.this.insert(type, resource.getAmount(), recipe, !action.execute());
        }

        /**
         * Matter only flows in; both drain variants always return EMPTY.
         */
        @NotNull
        public MatterStack drain(double maxDrain, IFluidHandler.FluidAction action) {
            // buffered matter cannot be drained
            return MatterStack.EMPTY;
        }

        @Override
        @NotNull
        public MatterStack drain(MatterStack resource, IFluidHandler.FluidAction action) {
            // buffered matter cannot be drained
            return MatterStack.EMPTY;
        }
    }
}
