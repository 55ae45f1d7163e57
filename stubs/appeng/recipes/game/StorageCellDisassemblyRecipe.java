// Stand-in for AE2's StorageCellDisassemblyRecipe: what a storage cell item breaks down into.
package appeng.recipes.game;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Recipe data (type "ae2:storage_cell_disassembly"):
 * {"type": "ae2:storage_cell_disassembly", "cell": "item id", "results": [{"id": "item id", "count": n}, ...]}.
 * The type and serializer are put in the registries when this class is first used.
 */
public final class StorageCellDisassemblyRecipe implements Recipe<RecipeInput> {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("ae2", "storage_cell_disassembly");

    public static final RecipeType<StorageCellDisassemblyRecipe> TYPE = new RecipeType<>() {
        @Override
        public String toString() {
            return ID.toString();
        }
    };

    private static final Codec<Item> ITEM_CODEC = Identifier.CODEC.flatXmap(
            id -> BuiltInRegistries.ITEM.containsKey(id)
                    ? DataResult.success(BuiltInRegistries.ITEM.getValue(id))
                    : DataResult.error(() -> "Unknown item: " + id),
            item -> DataResult.success(BuiltInRegistries.ITEM.getKey(item)));

    public static final MapCodec<StorageCellDisassemblyRecipe> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
            ITEM_CODEC.fieldOf("cell").forGetter(StorageCellDisassemblyRecipe::getStorageCell),
            ItemStackTemplate.CODEC.listOf().fieldOf("results").forGetter(StorageCellDisassemblyRecipe::getResults)
    ).apply(inst, StorageCellDisassemblyRecipe::new));

    public static final RecipeSerializer<StorageCellDisassemblyRecipe> SERIALIZER = new RecipeSerializer<>(CODEC,
            StreamCodec.<RegistryFriendlyByteBuf, StorageCellDisassemblyRecipe>of((buf, r) -> {
            }, buf -> {
                // Encoding writes nothing and decoding throws, so this recipe cannot cross the
                // network in this stub; AE2's serializer has a working stream codec for the cell
                // and its results.
                throw new UnsupportedOperationException("not sent over the network");
            }));

    static {
        // The type and serializer are registered when this class is first loaded, and only if the
        // id is still free; AE2 instead registers them during mod setup.
        if (!BuiltInRegistries.RECIPE_TYPE.containsKey(ID)) {
            BuiltInRegistries.RECIPE_TYPE.register(ID, TYPE);
        }
        if (!BuiltInRegistries.RECIPE_SERIALIZER.containsKey(ID)) {
            BuiltInRegistries.RECIPE_SERIALIZER.register(ID, SERIALIZER);
        }
    }

    private final Item storageCell;
    private final List<ItemStackTemplate> results;

    public StorageCellDisassemblyRecipe(Item storageCell, List<ItemStackTemplate> results) {
        this.storageCell = storageCell;
        this.results = List.copyOf(results);
    }

    public Item getStorageCell() {
        return storageCell;
    }

    public List<ItemStackTemplate> getResults() {
        return results;
    }

    /** Fresh result stacks of the first disassembly recipe for the cell item; empty if there is none. */
    public static List<ItemStack> getDisassemblyResult(ServerLevel level, Item cell) {
        for (RecipeHolder<?> holder : level.recipeAccess().getRecipes()) {
            if (holder.value() instanceof StorageCellDisassemblyRecipe recipe && recipe.storageCell == cell) {
                List<ItemStack> stacks = new ArrayList<>();
                for (ItemStackTemplate t : recipe.results) {
                    stacks.add(t.create());
                }
                return stacks;
            }
        }
        return List.of();
    }

    @Override
    public boolean matches(RecipeInput input, Level level) {
        return false;
    }

    @Override
    public ItemStack assemble(RecipeInput input) {
        return ItemStack.EMPTY;
    }

    @Override
    public RecipeSerializer<StorageCellDisassemblyRecipe> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public RecipeType<StorageCellDisassemblyRecipe> getType() {
        return TYPE;
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.NOT_PLACEABLE;
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }
}
