/*
 * Checks the JEI, EMI and REI integrations through the viewer objects StandInLoader provides. Each
 * viewer must list the foundry as workstation and keep the mega matter cell housing out of its
 * item list. Each must also lay out the alloy or crystal recipe and either move it into an open
 * foundry or encode it into an AE2 pattern terminal. Stacks are compared through name, which
 * prints count and registry path, so slots can be asserted as short strings. The last test checks
 * that transfers with missing inputs change nothing, and that reloading lists each foundry recipe
 * exactly once.
 */
package net.galtatec.repae2bridge.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.menu.me.items.PatternEncodingTermMenu;
import appeng.parts.encoding.EncodingMode;
import com.buuz135.replication.ReplicationRegistry;
import dev.emi.emi.EmiStandIn;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiStack;
import me.shedaniel.rei.RoughlyEnoughItemsStandIn;
import me.shedaniel.rei.api.client.gui.widgets.Label;
import me.shedaniel.rei.api.client.gui.widgets.Slot;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryStack;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.library.JeiStandIn;
import net.galtatec.repae2bridge.ae2.ReplicationMatterKey;
import net.galtatec.repae2bridge.block.ModBlocks;
import net.galtatec.repae2bridge.compat.emi.RepAE2BridgeEmiPlugin;
import net.galtatec.repae2bridge.compat.jei.MatterFoundryRecipeCategory;
import net.galtatec.repae2bridge.compat.rei.MatterFoundryReiCategory;
import net.galtatec.repae2bridge.item.ModItems;
import net.galtatec.repae2bridge.menu.MatterFoundryMenu;
import net.galtatec.repae2bridge.recipe.MatterFoundryRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.Test;

/** J15: the JEI, EMI and REI plugins as each viewer loads them, shows foundry recipes and moves them. */
class RecipeViewersTest {
    private static final Identifier ALLOY = Identifier.parse("rep_ae2_bridge:fluixing_replica_alloy");
    private static final Identifier CRYSTAL = Identifier.parse("rep_ae2_bridge:matter_infused_crystal");

    @Test
    void jeiShowsFoundryRecipeAndMovesItIntoTheFoundry() {
        ServerLevel level = StandInLoader.start().level();
        JeiStandIn jei = JeiStandIn.get();
        var type = MatterFoundryRecipeCategory.RECIPE_TYPE;
        // The foundry item must be the only catalyst for the foundry category.
        assertEquals(List.of(ModBlocks.MATTER_FOUNDRY.get().asItem()), jei.catalysts.get(type).stream().map(ItemStack::getItem).toList());
        assertFalse(jei.ingredients.stream().anyMatch(s -> s.is(ModItems.MEGA_MATTER_CELL_HOUSING.get())));
        RecipeHolder<MatterFoundryRecipe> alloy = holder(jei.recipes.get(type), ALLOY);
        JeiStandIn.Layout layout = jei.show(type, alloy);
        // JEI shows the matter cost as a display-only stack of 1 metallic beside the two item
        // inputs and the output of 2 alloys.
        assertEquals(List.of(List.of("2 copper_ingot"), List.of("1 gold_ingot")), names(layout.stacks(RecipeIngredientRole.INPUT)));
        assertEquals(List.of(List.of("1 metallic")), names(layout.stacks(RecipeIngredientRole.RENDER_ONLY)));
        assertEquals(List.of(List.of("2 fluixing_replica_alloy")), names(layout.stacks(RecipeIngredientRole.OUTPUT)));

        ServerPlayer player = player(level);
        player.getInventory().add(new ItemStack(Items.COPPER_INGOT, 5));
        player.getInventory().add(new ItemStack(Items.GOLD_INGOT, 1));
        BlockPos pos = new BlockPos(6000, 64, 0);
        MatterFoundryMenu menu = openFoundry(level, player, pos);
        // The null result, with the slots checked below, marks success; in the last test a
        // non-null result marks the refusal.
        assertNull(jei.transfer(menu, type, alloy, player, true));
        assertEquals("2 copper_ingot", name(menu.getFoundryInputSlots().get(0).getItem()));
        assertEquals("1 gold_ingot", name(menu.getFoundryInputSlots().get(1).getItem()));
        // 5 copper minus the 2 moved leaves 3; the only gold was moved.
        assertEquals(3, count(player, Items.COPPER_INGOT));
        assertEquals(0, count(player, Items.GOLD_INGOT));
        remove(level, pos, player);
    }

    @Test
    void emiShowsFoundryRecipeAndEncodesItInThePatternTerminal() {
        ServerLevel level = StandInLoader.start().level();
        EmiStandIn emi = EmiStandIn.get();
        assertTrue(emi.categories.contains(RepAE2BridgeEmiPlugin.FOUNDRY));
        assertEquals(List.of(EmiStack.of(ModBlocks.MATTER_FOUNDRY.get())), emi.workstations.get(RepAE2BridgeEmiPlugin.FOUNDRY));
        assertFalse(emi.index.contains(EmiStack.of(ModItems.MEGA_MATTER_CELL_HOUSING.get())));
        EmiRecipe crystal = emi.recipes(RepAE2BridgeEmiPlugin.FOUNDRY).stream().filter(r -> CRYSTAL.equals(r.getId())).findFirst().orElseThrow();
        List<String> shown = emi.show(crystal).slots.stream().map(s -> name(s.ingredient.getEmiStacks().get(0).getItemStack())).toList();
        // EMI lists item inputs, then the output, then the matter; quantum shows as 1.
        assertEquals(List.of("1 diamond", "4 redstone", "1 matter_infused_crystal", "1 quantum"), shown);

        ServerPlayer player = player(level);
        PatternEncodingTermMenu terminal = PatternEncodingTermMenu.TYPE.create(1, player.getInventory());
        // The terminal is created directly, so it is set as the player's open menu by hand.
        player.containerMenu = terminal;
        assertTrue(emi.fill(terminal, crystal));
        // Matter inputs put the terminal into processing mode.
        assertEquals(EncodingMode.PROCESSING, terminal.getMode());
        assertEquals(new GenericStack(AEItemKey.of(Items.DIAMOND), 1), terminal.getProcessingInput(0));
        assertEquals(new GenericStack(AEItemKey.of(Items.REDSTONE), 4), terminal.getProcessingInput(1));
        // The third input encodes 8 quantum as a matter key, although the EMI slot showed 1; a
        // fourth input does not exist.
        assertEquals(new GenericStack(matter("quantum"), 8), terminal.getProcessingInput(2));
        assertNull(terminal.getProcessingInput(3));
        assertEquals(new GenericStack(AEItemKey.of(ModItems.MATTER_INFUSED_CRYSTAL.get()), 1), terminal.getProcessingOutput(0));
        level.removeEntity(player);
    }

    @Test
    void reiShowsFoundryRecipeAndEncodesItInThePatternTerminal() {
        ServerLevel level = StandInLoader.start().level();
        RoughlyEnoughItemsStandIn rei = RoughlyEnoughItemsStandIn.get();
        var id = MatterFoundryReiCategory.CATEGORY_ID;
        assertEquals(List.of("1 matter_foundry"), rei.workstations.get(id).stream().map(e -> name((ItemStack) e.getValue())).toList());
        assertFalse(rei.entries.stream().map(EntryStack::getValue).anyMatch(v -> ((ItemStack) v).is(ModItems.MEGA_MATTER_CELL_HOUSING.get())));
        Display alloy = rei.displays(id).stream().filter(d -> d.getDisplayLocation().orElseThrow().equals(ALLOY)).findFirst().orElseThrow();
        // Keeps only slot widgets and reads the first entry of each.
        List<String> slots = rei.show(alloy).stream().filter(w -> w instanceof Slot).map(w -> name((ItemStack) ((Slot) w).entries.get(0).getValue())).toList();
        assertEquals(List.of("2 copper_ingot", "1 gold_ingot", "2 fluixing_replica_alloy", "1 metallic"), slots);
        // The first label on the display is the energy cost.
        assertEquals("2000 FE", rei.show(alloy).stream().filter(w -> w instanceof Label).map(w -> ((Label) w).text.getString()).findFirst().orElseThrow());

        ServerPlayer player = player(level);
        PatternEncodingTermMenu terminal = PatternEncodingTermMenu.TYPE.create(1, player.getInventory());
        assertTrue(rei.transfer(terminal, alloy, true).isSuccessful());
        assertEquals(new GenericStack(AEItemKey.of(Items.COPPER_INGOT), 2), terminal.getProcessingInput(0));
        // The matter lands at input index 2 as 6 metallic, after the two item inputs.
        assertEquals(new GenericStack(matter("metallic"), 6), terminal.getProcessingInput(2));
        assertEquals(new GenericStack(AEItemKey.of(ModItems.FLUIXING_REPLICA_ALLOY.get()), 2), terminal.getProcessingOutput(0));
        level.removeEntity(player);
    }

    @Test
    void transfersWithMissingItemsAreRefusedAndNoRecipeIsListedTwice() {
        StandInLoader game = StandInLoader.start();
        ServerLevel level = game.level();
        ServerPlayer player = player(level);
        // The player holds copper but no gold, so the alloy cannot be moved.
        player.getInventory().add(new ItemStack(Items.COPPER_INGOT, 2));
        BlockPos pos = new BlockPos(6010, 64, 0);
        MatterFoundryMenu menu = openFoundry(level, player, pos);
        JeiStandIn jei = JeiStandIn.get();
        var type = MatterFoundryRecipeCategory.RECIPE_TYPE;
        assertNotNull(jei.transfer(menu, type, holder(jei.recipes.get(type), ALLOY), player, true));
        EmiRecipe emiAlloy = EmiStandIn.get().recipes.stream().filter(r -> ALLOY.equals(r.getId())).findFirst().orElseThrow();
        assertFalse(EmiStandIn.get().fill(menu, emiAlloy));
        RoughlyEnoughItemsStandIn rei = RoughlyEnoughItemsStandIn.get();
        Display reiAlloy = rei.displays(MatterFoundryReiCategory.CATEGORY_ID).stream().filter(d -> d.getDisplayLocation().orElseThrow().equals(ALLOY)).findFirst().orElseThrow();
        var refused = rei.transfer(menu, reiAlloy, false);
        assertTrue(refused.isApplicable() && !refused.isSuccessful());
        // Refused transfers move nothing: the foundry stays empty and the player keeps 2 copper.
        assertTrue(menu.getFoundryInputSlots().stream().allMatch(s -> s.getItem().isEmpty()));
        assertEquals(2, count(player, Items.COPPER_INGOT));
        // Once the gold is there, the same EMI fill succeeds and puts the gold in slot 1.
        player.getInventory().add(new ItemStack(Items.GOLD_INGOT, 1));
        assertTrue(EmiStandIn.get().fill(menu, emiAlloy));
        assertEquals("1 gold_ingot", name(menu.getFoundryInputSlots().get(1).getItem()));

        // The number of foundry recipes known to the recipe manager is the count every viewer must
        // show.
        long foundryRecipes = game.recipeManager().getRecipes().stream().filter(h -> h.value() instanceof MatterFoundryRecipe).count();
        List<Object> held = jei.recipes.get(type);
        // Drops one held recipe and reruns the plugins; the list must be back to the full count
        // with no duplicates.
        held.remove(0);
        jei.each(p -> p.onRuntimeAvailable(jei));
        assertEquals(foundryRecipes, held.stream().distinct().count());
        assertEquals(foundryRecipes, held.size());
        EmiStandIn.get().reload();
        assertEquals(foundryRecipes, EmiStandIn.get().recipes(RepAE2BridgeEmiPlugin.FOUNDRY).size());
        assertEquals(foundryRecipes, rei.displays(MatterFoundryReiCategory.CATEGORY_ID).size());
        remove(level, pos, player);
    }

    @SuppressWarnings("unchecked")
    private static RecipeHolder<MatterFoundryRecipe> holder(List<Object> recipes, Identifier id) {
        // Finds a recipe holder by its id and throws if none matches.
        return (RecipeHolder<MatterFoundryRecipe>) recipes.stream().filter(r -> ((RecipeHolder<?>) r).id().identifier().equals(id)).findFirst().orElseThrow();
    }

    private static ReplicationMatterKey matter(String name) {
        // Matter types are looked up under the replication namespace.
        return ReplicationMatterKey.of(ReplicationRegistry.MATTER_TYPES_REGISTRY.getValue(Identifier.parse("replication:" + name)));
    }

    private static String name(ItemStack stack) {
        return stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
    }

    private static List<List<String>> names(List<List<ItemStack>> slots) {
        return slots.stream().map(s -> s.stream().map(RecipeViewersTest::name).toList()).toList();
    }

    private static int count(ServerPlayer player, Item item) {
        int n = 0;
        // Counts the first 36 inventory slots.
        for (int i = 0; i < 36; i++) n += player.getInventory().getItem(i).is(item) ? player.getInventory().getItem(i).getCount() : 0;
        return n;
    }

    private static ServerPlayer player(ServerLevel level) {
        ServerPlayer player = new ServerPlayer(level, UUID.randomUUID(), "viewer");
        // The player is added to the level so it can be removed again afterwards.
        level.addFreshEntity(player);
        return player;
    }

    private static void remove(ServerLevel level, BlockPos pos, ServerPlayer player) {
        level.removeBlock(pos, false);
        // Removing the foundry may drop its items, so item entities within a block of it are
        // removed too.
        level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).forEach(level::removeEntity);
        level.removeEntity(player);
    }

    private static MatterFoundryMenu openFoundry(ServerLevel level, ServerPlayer player, BlockPos pos) {
        // Opens the foundry the same way a player would, by placing and using it.
        level.placeBlock(pos, ModBlocks.MATTER_FOUNDRY.get().defaultBlockState(), player, new ItemStack(ModBlocks.MATTER_FOUNDRY.get()));
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        return assertInstanceOf(MatterFoundryMenu.class, player.containerMenu);
    }
}
