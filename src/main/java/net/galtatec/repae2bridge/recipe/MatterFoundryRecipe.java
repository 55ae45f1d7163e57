/*
 * Defines a counted, shapeless recipe that turns item inputs plus matter costs and an energy
 * amount into one output item. Matching counts items over every non-empty input slot and ignores
 * slot position. A map codec reads and writes the recipe in data files, using an "item" or "tag"
 * form for each input. A stream codec carries it over the network. The recipe's type and
 * serializer are looked up through the deferred holders in ModRecipes.
 */
package net.galtatec.repae2bridge.recipe;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.IMatterType;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Every instance holds immutable copies of its lists and an energy of at least 1, whichever codec
 * built it.
 */
public class MatterFoundryRecipe implements Recipe<MatterFoundryRecipeInput> {

    public static final Identifier TYPE_ID = Identifier.fromNamespaceAndPath("rep_ae2_bridge", "matter_foundry");

    private final List<CountedIngredient> inputs;
    private final List<MatterCost> matter;
    /**
     * A template rather than a stack, so each getResultItem or assemble call creates a fresh stack
     * that callers may change.
     */
    private final ItemStackTemplate output;
    private final int energy;

    public MatterFoundryRecipe(
            List<CountedIngredient> inputs,
            List<MatterCost> matter,
            ItemStackTemplate output,
            int energy
    ) {
        // List.copyOf makes the lists unmodifiable, so the getters can return them as they are; a
        // null list or a null element throws here.
        this.inputs = List.copyOf(inputs);
        this.matter = List.copyOf(matter);
        this.output = output;
        // For example, an energy of 0 or -5 is stored as 1, and both codecs then write that
        // clamped value back.
        this.energy = Math.max(1, energy);
    }

    public List<CountedIngredient> getInputs() { return inputs; }
    public List<MatterCost> getMatter() { return matter; }
    public int getEnergy() { return energy; }

    public ItemStack getResultItem() { return output.create(); }

    public ItemStackTemplate outputTemplate() { return output; }

    @Override
    public boolean matches(MatterFoundryRecipeInput input, Level level) {
        // Counts matching items across all input stacks, regardless of slot position.
        List<ItemStack> remaining = new ArrayList<>();
        // The stacks are copied, so the shrinking below never changes the caller's input.
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (!stack.isEmpty()) {
                remaining.add(stack.copy());
            }
        }
        // The assignment is greedy in list order: each required ingredient takes from the stacks
        // in slot order. A stack that fits two ingredients is used up by whichever ingredient
        // comes first, and other possible assignments are not tried.
        for (CountedIngredient required : inputs) {
            int needed = required.count();
            for (ItemStack stack : remaining) {
                // Checked before each stack, so the loop stops as soon as this ingredient's count
                // is met.
                if (needed <= 0) {
                    break;
                }
                if (stack.isEmpty()) {
                    continue;
                }
                if (required.ingredient().test(stack)) {
                    // For example, if 3 are needed and the slots hold 2 and 2, the first stack
                    // gives 2 (needed falls to 1), then the second gives 1 and keeps 1 for later
                    // ingredients.
                    int take = Math.min(needed, stack.getCount());
                    stack.shrink(take);
                    needed -= take;
                }
            }
            if (needed > 0) {
                return false;
            }
        }
        // Leftover items do not cause a mismatch, and an empty inputs list matches any input.
        return true;
    }

    @Override
    public ItemStack assemble(MatterFoundryRecipeInput input) {
        // The input is ignored; the result depends only on the stored template.
        return output.create();
    }

    public boolean showNotification() {
        return false;
    }

    public String group() {
        return "";
    }

    /**
     * Marked special and not placeable, so the recipe book does not try to place its ingredients
     * into a grid.
     */
    public boolean isSpecial() {
        return true;
    }

    /**
     * Resolved through the deferred holders on each call, so this only works after ModRecipes has
     * been registered.
     */
    public RecipeSerializer<? extends Recipe<MatterFoundryRecipeInput>> getSerializer() {
        return ModRecipes.MATTER_FOUNDRY_SERIALIZER.get();
    }

    public RecipeType<? extends Recipe<MatterFoundryRecipeInput>> getType() {
        return ModRecipes.MATTER_FOUNDRY_TYPE.get();
    }

    public PlacementInfo placementInfo() {
        return PlacementInfo.NOT_PLACEABLE;
    }

    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }

    /**
     * An ingredient with a required count. In recipe data it is written with
     * either an "item" or a "tag" field; the internal {@link RawCI} structure
     * keeps both optional so the codec can read either form.
     */
    public record CountedIngredient(Ingredient ingredient, int count) {

        /**
         * Nested form with an "ingredient" object and a "count" that defaults to 1; unlike
         * RAW_CODEC, it does not clamp the count. The recipe's own codec uses RAW_CODEC.
         */
        public static final Codec<CountedIngredient> CODEC = Codec.lazyInitialized(
            () -> RecordCodecBuilder.create(inst -> inst.group(
                    Ingredient.CODEC.fieldOf("ingredient").forGetter(CountedIngredient::ingredient),
                    Codec.INT.optionalFieldOf("count", 1).forGetter(CountedIngredient::count)
            ).apply(inst, CountedIngredient::new))
        );

        /**
         * Both fields are optional, so one decoded shape covers the item form and the tag form.
         */
        private record RawCI(Optional<String> item, Optional<String> tag, int count) {}

        /**
         * When decoding, "item" wins if both fields are present, and the count is raised to at
         * least 1, so "count": 0 becomes 1.
         */
        public static final Codec<CountedIngredient> RAW_CODEC = Codec.lazyInitialized(
            () -> RecordCodecBuilder.create(inst -> inst.group(
                    Codec.STRING.optionalFieldOf("item").forGetter(RawCI::item),
                    Codec.STRING.optionalFieldOf("tag").forGetter(RawCI::tag),
                    Codec.INT.optionalFieldOf("count", 1).forGetter(RawCI::count)
            ).apply(inst, RawCI::new))
            .flatXmap(raw -> {
                // Parse failures, such as a malformed identifier, an unknown tag, or neither
                // field, become DataResult errors instead of exceptions.
                try {
                    Ingredient ing = parseIngredient(raw.item(), raw.tag());
                    return DataResult.success(new CountedIngredient(ing, Math.max(1, raw.count())));
                } catch (Exception ex) {
                    return DataResult.error(ex::getMessage);
                }
            }, ci -> {
                // A tag ingredient is written back as its tag, any other as its first item.
                HolderSet<Item> values = ci.ingredient().getValues();
                // unwrapKey is present only when the holder set is a named tag; an ingredient
                // built from a plain item list is written as its first item alone, so a two-item
                // list encodes as one item.
                Optional<String> tag = values.unwrapKey().map(key -> key.location().toString());
                Optional<String> item = tag.isPresent() ? Optional.empty()
                        : values.stream().findFirst().map(h -> BuiltInRegistries.ITEM.getKey(h.value()).toString());
                return DataResult.success(new RawCI(item, tag, ci.count()));
            })
        );

        /**
         * Network form: the ingredient's full contents plus a var-int count, with no clamping of
         * the count.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CountedIngredient> STREAM_CODEC = StreamCodec.composite(
                Ingredient.CONTENTS_STREAM_CODEC,
                CountedIngredient::ingredient,
                ByteBufCodecs.VAR_INT,
                CountedIngredient::count,
                CountedIngredient::new
        );

        private static Ingredient parseIngredient(Optional<String> itemId, Optional<String> tagId) {
            if (itemId.isPresent()) {
                Identifier id = Identifier.parse(itemId.get());
                Item item = BuiltInRegistries.ITEM.getValue(id);
                return Ingredient.of(item);
            }
            if (tagId.isPresent()) {
                String raw = tagId.get();
                // A leading "#" is optional, so "#minecraft:logs" and "minecraft:logs" name the
                // same tag.
                if (raw.startsWith("#")) {
                    raw = raw.substring(1);
                }
                TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.parse(raw));
                // getOrThrow throws when the tag is unknown to the item registry; RAW_CODEC turns
                // that into a decode error.
                HolderSet<Item> holders = BuiltInRegistries.ITEM.getOrThrow(tag);
                return Ingredient.of(holders);
            }
            throw new IllegalArgumentException("Foundry input requires item or tag");
        }
    }

    /**
     * Neither field has a default in the codec, and the amount is stored without any range check.
     */
    public record MatterCost(Identifier matterId, int amount) {
        public static final Codec<MatterCost> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Identifier.CODEC.fieldOf("matter").forGetter(MatterCost::matterId),
                Codec.INT.fieldOf("amount").forGetter(MatterCost::amount)
        ).apply(instance, MatterCost::new));

        public static final StreamCodec<RegistryFriendlyByteBuf, MatterCost> STREAM_CODEC = StreamCodec.composite(
                Identifier.STREAM_CODEC,
                MatterCost::matterId,
                ByteBufCodecs.VAR_INT,
                MatterCost::amount,
                MatterCost::new
        );

        /**
         * Returns null while Replication's matter type registry is unset; otherwise it returns the
         * registry's lookup for matterId.
         */
        public IMatterType resolve() {
            if (ReplicationRegistry.MATTER_TYPES_REGISTRY == null) {
                return null;
            }
            return ReplicationRegistry.MATTER_TYPES_REGISTRY.getValue(matterId);
        }
    }

    /**
     * Inputs use the item/tag form and are required; "matter" defaults to an empty list; "output"
     * and "energy" are required. Decoding goes through the constructor, so energy is clamped.
     */
    public static final MapCodec<MatterFoundryRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            CountedIngredient.RAW_CODEC.listOf().fieldOf("inputs").forGetter(MatterFoundryRecipe::getInputs),
            MatterCost.CODEC.listOf().optionalFieldOf("matter", List.of()).forGetter(MatterFoundryRecipe::getMatter),
            ItemStackTemplate.CODEC.fieldOf("output").forGetter(MatterFoundryRecipe::outputTemplate),
            Codec.INT.fieldOf("energy").forGetter(MatterFoundryRecipe::getEnergy)
    ).apply(instance, MatterFoundryRecipe::new));

    /**
     * The fields are written in the same order as the constructor parameters, and each list is
     * sent as a length followed by its elements.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MatterFoundryRecipe> STREAM_CODEC = StreamCodec.composite(
            CountedIngredient.STREAM_CODEC.apply(ByteBufCodecs.list()),
            MatterFoundryRecipe::getInputs,
            MatterCost.STREAM_CODEC.apply(ByteBufCodecs.list()),
            MatterFoundryRecipe::getMatter,
            ItemStackTemplate.STREAM_CODEC,
            MatterFoundryRecipe::outputTemplate,
            ByteBufCodecs.VAR_INT,
            MatterFoundryRecipe::getEnergy,
            MatterFoundryRecipe::new
    );
}
