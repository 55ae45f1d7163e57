/*
 * Drives the Matter Foundry block entity through placement, menus, the item, energy and matter
 * capabilities, and server ticks, then asserts its slots, progress, FE store and matter buffer.
 * Each test places its foundry with place at its own x coordinate and removes what it placed at
 * the end. Items come in through feedInputs or shiftClick, and matter comes from a pipe-linked
 * tank, the matter handler or an AE2 grid. Results are read from the output handler, the menu,
 * drops gathered by takeDrops, or a saved tag loaded into a fresh block entity.
 */
package net.galtatec.repae2bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import appeng.api.behaviors.StackExportStrategy;
import appeng.api.config.Actionable;
import appeng.api.config.Settings;
import appeng.api.config.YesNo;
import appeng.api.storage.MEStorage;
import appeng.blockentity.storage.DriveBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.menu.MenuOpener;
import appeng.menu.SlotSemantics;
import appeng.menu.locator.MenuLocators;
import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.matter_fluid.IMatterHandler;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.block.tile.MatterTankBlockEntity;
import net.galtatec.repae2bridge.ae2.MatterKeyType;
import net.galtatec.repae2bridge.ae2.ReplicationMatterKey;
import net.galtatec.repae2bridge.block.ModBlocks;
import net.galtatec.repae2bridge.block.custom.MatterFoundryBlock;
import net.galtatec.repae2bridge.block.entity.MatterFoundryBlockEntity;
import net.galtatec.repae2bridge.item.ModItems;
import net.galtatec.repae2bridge.menu.MatterFoundryMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import org.junit.jupiter.api.Test;

/** J4: the Matter Foundry placed, fed and run in the stand-in game. */
class FoundryTest {

    /**
     * Resolved once by id from Replication's matter type registry; tanks, the foundry buffer and
     * AE2 keys in these tests are all filled with this type.
     */
    private static final IMatterType QUANTUM = ReplicationRegistry.MATTER_TYPES_REGISTRY.getValue(Identifier.parse("replication:quantum"));

    /**
     * A tank two blocks east holds 10 quantum and is linked by a pipe; one diamond through the
     * menu and four redstone through the item capability make one craft. After it, the tank is
     * down to 2.0, so the craft drew 8, and 1000 of the 5000 FE offered is left, which is 4000 FE
     * for the craft if all 5000 went in. The rest covers auto-export into a second foundry and a
     * save-and-load round trip.
     */
    @Test
    void craftsFromInputsPipeMatterAndFeToOutput() {
        StandInLoader game = StandInLoader.start();
        ServerLevel level = game.level();
        ServerPlayer player = player(level);
        BlockPos pos = new BlockPos(1000, 64, 0);
        MatterFoundryBlockEntity foundry = place(level, player, pos);
        // The player passed to placeBlock becomes the owner; the later place with null gets its
        // owner back only from the saved tag.
        assertEquals(player.getUUID(), foundry.getOwnerPlayer());

        level.setBlock(pos.east(), ReplicationRegistry.Blocks.MATTER_PIPE.getBlock().defaultBlockState(), 3);
        level.setBlock(pos.east(2), ReplicationRegistry.Blocks.MATTER_TANK.getBlock().defaultBlockState(), 3);
        IMatterTank tank = ((MatterTankBlockEntity) level.getBlockEntity(pos.east(2))).getTanks().get(0);
        tank.fill(new MatterStack(QUANTUM, 10), IFluidHandler.FluidAction.EXECUTE);

        MatterFoundryMenu menu = open(level, player, pos);
        shiftClick(player, menu, new ItemStack(Items.DIAMOND));
        assertEquals(Items.DIAMOND, menu.getFoundryInputSlots().get(0).getItem().getItem());
        // insert returns how many it took, so 4 means every redstone was accepted through the
        // north face.
        assertEquals(4, level.getCapability(Capabilities.Item.BLOCK, pos, Direction.NORTH).insert(ItemResource.of(Items.REDSTONE), 4, null));
        level.getCapability(Capabilities.Energy.BLOCK, pos, Direction.NORTH).insert(5000, null);

        // A little more than the 100-tick base length that the speed-card test asserts.
        game.server().tickServer(102);
        assertEquals(ModItems.MATTER_INFUSED_CRYSTAL.get(), foundry.getOutputHandler().getStack(0).getItem());
        assertEquals(2.0, tank.getMatterAmount(), 1e-9);
        assertTrue(foundry.getInputHandler().getStack(0).isEmpty());
        assertEquals(1000, foundry.getFeStored());

        MatterFoundryBlockEntity neighbour = place(level, player, pos.north());
        // Until this setting is on, the crystal stays in the output slot; one tick after it, the
        // crystal is in the northern neighbour's first input slot.
        foundry.getConfigManager().putSetting(Settings.AUTO_EXPORT, YesNo.YES);
        game.server().tickServer(1);
        assertTrue(foundry.getOutputHandler().getStack(0).isEmpty());
        assertEquals(ModItems.MATTER_INFUSED_CRYSTAL.get(), neighbour.getInputHandler().getStack(0).getItem());
        // Removing the neighbour drops its contents as item entities at its position, so the
        // exported crystal is found there.
        level.removeBlock(pos.north(), false);
        assertEquals(List.of(ModItems.MATTER_INFUSED_CRYSTAL.get()), takeDrops(level, pos.north()));

        shiftClick(player, menu, new ItemStack(Items.REDSTONE, 3));
        // Taken before removal, so the tag still holds the three redstone, the 1000 FE, the owner
        // and the auto-export setting that the reloaded block entity is checked for.
        CompoundTag saved = foundry.saveWithoutMetadata(level.registryAccess());
        level.removeBlock(pos, false);
        // Only redstone drops here, because the crystal already left through auto-export.
        assertEquals(List.of(Items.REDSTONE), takeDrops(level, pos));
        // No player here, so the owner asserted below can only come from the tag.
        MatterFoundryBlockEntity loaded = place(level, null, pos);
        loaded.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saved));
        assertEquals(3, loaded.getInputHandler().getStack(0).getCount());
        assertEquals(1000, loaded.getFeStored());
        assertEquals(player.getUUID(), loaded.getOwnerPlayer());
        assertEquals(YesNo.YES, loaded.getConfigManager().getSetting(Settings.AUTO_EXPORT));

        level.removeBlock(pos, false);
        level.removeBlock(pos.east(), false);
        level.removeBlock(pos.east(2), false);
    }

    /**
     * At first the foundry has neither FE nor matter, and 20 quantum offered through AE2's export
     * strategy is cut to the 8 one craft needs. A drive grid then supplies power, but a full
     * output slot holds the craft back until it is emptied. The second craft waits until 8 quantum
     * reaches the grid's matter cell.
     */
    @Test
    void craftHoldsUntilMatterFeAndOutputRoomArriveFromAe() {
        StandInLoader game = StandInLoader.start();
        ServerLevel level = game.level();
        BlockPos pos = new BlockPos(1010, 64, 0);
        MatterFoundryBlockEntity foundry = place(level, player(level), pos);
        // Two crafts' worth: two diamonds and eight redstone.
        feedInputs(level, pos, 2);

        game.server().tickServer(5);
        assertEquals(0, foundry.getProgress());
        ReplicationMatterKey quantum = ReplicationMatterKey.of(QUANTUM);
        // The export strategy registered for MatterKeyType pushes matter into the foundry from its
        // east side; the 8 it returns is what the foundry accepted of the 20 offered.
        StackExportStrategy provider = StackExportStrategy.FACTORIES.get(MatterKeyType.INSTANCE).create(level, pos, Direction.EAST);
        assertEquals(8, provider.push(quantum, 20, Actionable.MODULATE));
        game.server().tickServer(5);
        // Matter is buffered but no energy has arrived yet, so progress is still 0.
        assertEquals(0, foundry.getProgress());
        assertEquals(8.0, foundry.getMatterBuffer().getAmount(QUANTUM), 1e-9);

        level.setBlock(pos.west(), AEBlocks.DRIVE.block().defaultBlockState(), 3);
        game.server().tickServer(1);
        DriveBlockEntity drive = (DriveBlockEntity) level.getBlockEntity(pos.west());
        drive.insertCell(0, new ItemStack(ModItems.MATTER_CELL_1K.get()));
        // Power goes into the drive's grid; no FE is inserted directly into the foundry in this
        // test, so the crafts below run on this supply.
        drive.getMainNode().getGrid().getEnergyService().injectPower(100_000, Actionable.MODULATE);
        // A full stack of 64 crystals leaves no output room, so over the next 110 ticks progress
        // stays 0 and all 8 redstone remain.
        foundry.getOutputHandler().setStack(0, new ItemStack(ModItems.MATTER_INFUSED_CRYSTAL.get(), 64));
        game.server().tickServer(110);
        assertEquals(64, foundry.getOutputHandler().getStack(0).getCount());
        assertEquals(0, foundry.getProgress());
        assertEquals(8, foundry.getInputHandler().getStack(1).getCount());

        // Taking all 64 out from below frees the output slot.
        assertEquals(64, level.getCapability(Capabilities.Item.BLOCK, pos, Direction.DOWN).extract(ItemResource.of(ModItems.MATTER_INFUSED_CRYSTAL.get()), 64, null));
        game.server().tickServer(110);
        // One craft ran on the 8 buffered quantum: the output holds 1 and redstone drops from 8 to
        // 4. The second craft has inputs and power but no matter, so progress stays 0.
        assertEquals(1, foundry.getOutputHandler().getStack(0).getCount());
        assertEquals(0, foundry.getProgress());
        assertEquals(4, foundry.getInputHandler().getStack(1).getCount());
        MEStorage storage = drive.getMainNode().getGrid().getStorageService().getInventory();
        // Matter now arrives only through AE2 storage: the 1k matter cell takes 8 quantum, and
        // within 101 ticks the foundry draws all of it and finishes the second crystal.
        assertEquals(8, storage.insert(quantum, 8, Actionable.MODULATE, null));
        game.server().tickServer(101);
        assertEquals(2, foundry.getOutputHandler().getStack(0).getCount());
        // KeyCounter.get gives 0 for a key it no longer holds.
        assertEquals(0, storage.getAvailableStacks().get(quantum));
        level.removeBlock(pos.west(), false);
        level.removeBlock(pos, false);
    }

    /**
     * The base craft length is 100; two speed cards cut it to 59 and five cut it to 20. The dump
     * check runs first, so the later fill of 8 starts from an empty buffer.
     */
    @Test
    void speedCardsShortenTheCraftAndTheDumpButtonEmptiesTheBuffer() {
        StandInLoader game = StandInLoader.start();
        ServerLevel level = game.level();
        ServerPlayer player = player(level);
        BlockPos pos = new BlockPos(1020, 64, 0);
        MatterFoundryBlockEntity foundry = place(level, player, pos);
        IMatterHandler matter = level.getCapability(ReplicationRegistry.Capabilities.MATTER_HANDLER, pos, Direction.UP);
        // The top face's matter handler accepts all 50, more than one craft needs, so there is
        // something for the dump to remove.
        assertEquals(50.0, matter.fill(new MatterStack(QUANTUM, 50), IFluidHandler.FluidAction.EXECUTE), 1e-9);
        // A player in a Level built with true, carrying the server player's UUID; dumping from the
        // menu opened for it still empties the foundry's buffer.
        Player client = new Player(new Level(true, Level.OVERWORLD), player.getUUID(), "smith");
        MenuOpener.open(MatterFoundryMenu.TYPE, client, MenuLocators.forBlockEntity(foundry));
        ((MatterFoundryMenu) client.containerMenu).dumpMatterBuffer();
        assertTrue(foundry.getMatterBuffer().isEmpty());

        feedInputs(level, pos, 1);
        matter.fill(new MatterStack(QUANTUM, 8), IFluidHandler.FluidAction.EXECUTE);
        // 100000 FE, so energy does not hold progress back in this test.
        level.getCapability(Capabilities.Energy.BLOCK, pos, null).insert(100_000, null);
        game.server().tickServer(1);
        assertEquals(100, foundry.getMaxProgress());
        MatterFoundryMenu menu = open(level, player, pos);
        shiftClick(player, menu, new ItemStack(AEItems.SPEED_CARD, 2));
        game.server().tickServer(1);
        // Called so that the menu's progress values follow the block entity before they are read.
        menu.broadcastChanges();
        assertEquals(59, menu.getMaxProgress());
        // Two ticks have run since the fill, one before the cards and one after, and progress
        // reads 2.
        assertEquals(2, menu.getCurrentProgress());
        assertTrue(level.getBlockState(pos).getValue(MatterFoundryBlock.ACTIVE));
        shiftClick(player, menu, new ItemStack(AEItems.SPEED_CARD, 3));
        // With five cards, progress goes from 2 to 19 in 17 ticks, one short of the new length of
        // 20, so the output is still empty; the next tick finishes the craft and ACTIVE turns
        // false.
        game.server().tickServer(17);
        assertEquals(20, foundry.getMaxProgress());
        assertTrue(foundry.getOutputHandler().getStack(0).isEmpty());
        game.server().tickServer(1);
        assertEquals(1, foundry.getOutputHandler().getStack(0).getCount());
        assertFalse(level.getBlockState(pos).getValue(MatterFoundryBlock.ACTIVE));
        level.removeBlock(pos, false);
        // Only the number of dropped item entities is checked, not which items they are.
        assertEquals(6, takeDrops(level, pos).size());
    }

    /**
     * Before each of 20 ticks, 35 FE goes in, 700 FE in all, and the foundry must show exactly 17
     * steps of progress afterwards, far short of the 100-step craft.
     */
    @Test
    void powerShortOfAStepAddsUpInTheBuffer() {
        StandInLoader game = StandInLoader.start();
        ServerLevel level = game.level();
        BlockPos pos = new BlockPos(1030, 64, 0);
        MatterFoundryBlockEntity foundry = place(level, player(level), pos);
        feedInputs(level, pos, 1);
        level.getCapability(ReplicationRegistry.Capabilities.MATTER_HANDLER, pos, Direction.UP)
                .fill(new MatterStack(QUANTUM, 8), IFluidHandler.FluidAction.EXECUTE);
        for (int tick = 0; tick < 20; tick++) {
            level.getCapability(Capabilities.Energy.BLOCK, pos, null).insert(35, null);
            game.server().tickServer(1);
        }
        assertEquals(17, foundry.getProgress());
        level.removeBlock(pos, false);
    }

    /**
     * A block entity constructed outside the level receives the server foundry's update tag
     * through onDataPacket. It must then report 8 quantum as required matter and still hold the
     * diamond that was put into its own slot before the read.
     */
    @Test
    void clientCopyReadsTheDataPacketAndKeepsItsSlots() {
        StandInLoader game = StandInLoader.start();
        ServerLevel level = game.level();
        BlockPos pos = new BlockPos(1040, 64, 0);
        MatterFoundryBlockEntity foundry = place(level, player(level), pos);
        feedInputs(level, pos, 1);
        game.server().tickServer(1);
        MatterFoundryBlockEntity client = new MatterFoundryBlockEntity(pos, level.getBlockState(pos));
        client.getInputHandler().setStack(0, new ItemStack(Items.DIAMOND));
        CompoundTag packet = foundry.getUpdateTag(level.registryAccess());
        client.onDataPacket(new Connection(), TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), packet));
        assertEquals(Map.of(Identifier.parse("replication:quantum"), 8), client.getClientRequiredMatter());
        assertEquals(Items.DIAMOND, client.getInputHandler().getStack(0).getItem());
        level.removeBlock(pos, false);
    }

    /**
     * Each call makes a player with a fresh random UUID, so owner checks compare against this
     * exact player.
     */
    private static ServerPlayer player(ServerLevel level) {
        return new ServerPlayer(level, UUID.randomUUID(), "smith");
    }

    /**
     * placeBlock gets the player and a block item stack; with a player the foundry records that
     * player as owner, as the first test asserts.
     */
    private static MatterFoundryBlockEntity place(ServerLevel level, ServerPlayer player, BlockPos pos) {
        Block block = ModBlocks.MATTER_FOUNDRY.get();
        level.placeBlock(pos, block.defaultBlockState(), player, new ItemStack(block));
        return (MatterFoundryBlockEntity) level.getBlockEntity(pos);
    }

    /**
     * Uses the top face at the block's centre with an empty hand, and fails unless the player's
     * open menu is a MatterFoundryMenu.
     */
    private static MatterFoundryMenu open(ServerLevel level, ServerPlayer player, BlockPos pos) {
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        return assertInstanceOf(MatterFoundryMenu.class, player.containerMenu);
    }

    /**
     * The stack goes into inventory slot 0, which the menu shows as its first hotbar slot, and
     * quick-moving that slot applies the menu's own routing: a diamond lands in input slot 0 and
     * speed cards get installed.
     */
    private static void shiftClick(ServerPlayer player, MatterFoundryMenu menu, ItemStack stack) {
        player.getInventory().setItem(0, stack);
        menu.quickMoveStack(player, menu.slots.indexOf(menu.getSlots(SlotSemantics.PLAYER_HOTBAR).get(0)));
    }

    /**
     * Gathers the item entities inside the block's one-block box and removes them, so a later call
     * at the same spot sees only new drops.
     */
    private static List<Item> takeDrops(ServerLevel level, BlockPos pos) {
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos));
        drops.forEach(level::removeEntity);
        return drops.stream().map(e -> e.getItem().getItem()).toList();
    }

    /**
     * One diamond and four redstone per craft, both through the top face; the inserted counts are
     * not checked.
     */
    private static void feedInputs(ServerLevel level, BlockPos pos, int crafts) {
        var items = level.getCapability(Capabilities.Item.BLOCK, pos, Direction.UP);
        items.insert(ItemResource.of(Items.DIAMOND), crafts, null);
        items.insert(ItemResource.of(Items.REDSTONE), 4 * crafts, null);
    }
}
