/*
 * Checks the matter foundry recipe type against the recipe data loaded at game start. The tests
 * cover how the test files decode, that one malformed file is refused, that recipes encode and
 * decode back to the same JSON, and how slots match. The recipe helper finds a loaded recipe by
 * its rep_ae2_bridge id, casts its value, and fails the test if no recipe has that id.
 */
package net.galtatec.repae2bridge.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.google.gson.JsonObject;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.Test;

/** J3: foundry recipe files decode into the recipe manager, and the matching rules. */
class MatterFoundryRecipeTest {

    private static MatterFoundryRecipe recipe(StandInLoader game, String path) {
        for (RecipeHolder<?> holder : game.recipeManager().getRecipes()) {
            if (holder.id().identifier().equals(Identifier.fromNamespaceAndPath("rep_ae2_bridge", path))) {
                return (MatterFoundryRecipe) holder.value();
            }
        }
        throw new AssertionError("recipe not loaded: " + path);
    }

    @Test
    void dataFilesDecodeAndAMalformedOneIsRefused() {
        StandInLoader game = StandInLoader.start();

        MatterFoundryRecipe items = recipe(game, "test_item_input");
        // Input counts come out in file order, 3 then 1.
        assertEquals(List.of(3, 1), items.getInputs().stream().map(MatterFoundryRecipe.CountedIngredient::count).toList());
        assertEquals(List.of(new MatterFoundryRecipe.MatterCost(Identifier.parse("replication:metallic"), 4)), items.getMatter());
        assertEquals(500, items.getEnergy());
        assertTrue(items.getResultItem().is(Items.GOLD_INGOT));
        assertEquals(2, items.getResultItem().getCount());

        MatterFoundryRecipe tag = recipe(game, "test_tag_input");
        assertTrue(tag.getInputs().get(0).ingredient().test(new ItemStack(Items.GOLD_INGOT)));
        assertFalse(tag.getInputs().get(0).ingredient().test(new ItemStack(Items.DIAMOND)));
        assertEquals(2, tag.getMatter().size());

        // Exactly one load error is recorded, and it comes from the malformed file, while the
        // other test recipes still load.
        assertEquals(1, game.recipeErrors().size());
        assertTrue(game.recipeErrors().get(0).startsWith("rep_ae2_bridge:test_malformed"), game.recipeErrors().toString());
    }

    @Test
    void inputsEncodeBackAsTheirItemOrTag() {
        StandInLoader game = StandInLoader.start();
        JsonObject items = MatterFoundryRecipe.CODEC.encode(recipe(game, "test_item_input")).getOrThrow();
        // Encoding, decoding and encoding again must give JSON equal to the first encoding.
        assertEquals(items, MatterFoundryRecipe.CODEC.encode(MatterFoundryRecipe.CODEC.decode(items).getOrThrow()).getOrThrow());
        JsonObject tag = MatterFoundryRecipe.CODEC.encode(recipe(game, "test_tag_input")).getOrThrow();
        // An input given as a tag encodes back under a "tag" key with the tag's id.
        assertEquals("rep_ae2_bridge:test_metals", tag.getAsJsonArray("inputs").get(0).getAsJsonObject().get("tag").getAsString());
    }

    @Test
    void matchesCountsAcrossSlotsGreedilyOnCopies() {
        MatterFoundryRecipe r = recipe(StandInLoader.start(), "test_item_input");
        ItemStack a = new ItemStack(Items.IRON_INGOT, 2);
        ItemStack b = new ItemStack(Items.IRON_INGOT, 2);
        // Iron is split 2 and 2 across slots 0 and 3, with empty slots and a redstone around them,
        // so a match needs counts added across slots.
        ItemStack[] slots = { a, ItemStack.EMPTY, new ItemStack(Items.REDSTONE), b, ItemStack.EMPTY };

        assertTrue(r.matches(new MatterFoundryRecipeInput(slots), null));
        // Matching works on copies, so the caller's stacks still hold 2 each afterwards.
        assertEquals(2, a.getCount());
        assertEquals(2, b.getCount());

        // With slot 3 emptied only 2 iron remain, and the recipe no longer matches.
        slots[3] = ItemStack.EMPTY;
        assertFalse(r.matches(new MatterFoundryRecipeInput(slots), null));
    }
}
