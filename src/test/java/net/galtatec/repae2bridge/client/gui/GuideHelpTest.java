/*
 * Checks the help button on three machine screens and the guide topic lookup for a cable part and
 * a frame, with GuideME marked loaded or not through ModList. helpPage calls openHelp on whichever
 * screen type it gets and then reads the page the guide is showing. Each result therefore depends
 * on the guide state left by earlier calls. The second test sets FMLEnvironment.dist to a
 * dedicated server to check that the GameScene tag compiler drops out while ItemLink stays. Both
 * tests undo these global changes in finally blocks.
 */
package net.galtatec.repae2bridge.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.client.gui.AEBaseScreen;
import appeng.core.definitions.AEBlocks;
import guideme.*;
import guideme.internal.extensions.DefaultExtensions;
import net.galtatec.repae2bridge.block.ModBlocks;
import net.galtatec.repae2bridge.item.ModItems;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.*;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.Test;

/** J17: help opens the guide at the machine's page; GuideME scene compilers only on the client. */
class GuideHelpTest {

    private static AEBaseScreen<?> open(ServerLevel level, ServerPlayer player, BlockPos pos, Block block) {
        level.placeBlock(pos, block.defaultBlockState(), player, new ItemStack(block));
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        // The screen is built for the menu that using the block just opened on the player.
        return (AEBaseScreen<?>) MenuScreens.create(player.containerMenu, player.getInventory(), Component.literal("t"));
    }

    private static Identifier helpPage(AEBaseScreen<?> screen, Guide guide) {
        if (screen instanceof MatterFoundryScreen foundry) foundry.openHelp();
        if (screen instanceof MatterAssemblerScreen assembler) assembler.openHelp();
        if (screen instanceof BridgeScreen bridge) bridge.openHelp();
        // Null when the guide has no open page.
        return guide.getOpenPage() == null ? null : guide.getOpenPage().pageId();
    }

    @Test
    void helpOpensTheGuideAtTheMachinesPage() {
        ServerLevel level = StandInLoader.start().level();
        ServerPlayer player = new ServerPlayer(level, UUID.randomUUID(), "guide");
        BlockPos[] pos = {new BlockPos(7000, 64, 0), new BlockPos(7002, 64, 0), new BlockPos(7004, 64, 0), new BlockPos(7006, 64, 0),
                new BlockPos(7008, 64, 0)};
        Guide guide = Guides.getById(AddonGuideHelp.GUIDE_ID);
        try {
            MatterFoundryScreen foundry = (MatterFoundryScreen) open(level, player, pos[0], ModBlocks.MATTER_FOUNDRY.get());
            // While GuideME is not marked loaded, openHelp leaves the guide without an open page.
            assertNull(helpPage(foundry, guide), "no GuideME");
            // From here on help opens pages.
            ModList.get().setLoaded("guideme", true);

            assertEquals(Identifier.fromNamespaceAndPath("rep_ae2_bridge", "matter_foundry.md"), helpPage(foundry, guide));
            // The open page's source must hold the foundry heading, not just have the right id.
            assertTrue(guide.getPage(guide.getOpenPage().pageId()).contains("# Matter Foundry"));
            assertEquals("rep_ae2_bridge:matter_assembler.md",
                    helpPage(open(level, player, pos[1], ModBlocks.MATTER_ASSEMBLER.get()), guide).toString());
            assertEquals("rep_ae2_bridge:bridge.md", helpPage(open(level, player, pos[2], ModBlocks.REPAE2BRIDGE.get()), guide).toString());

            level.setBlock(pos[3], AEBlocks.CABLE_BUS.block().defaultBlockState(), Block.UPDATE_ALL);
            // A bridge part added to the cable bus on its north side maps to the same page as the
            // bridge block.
            Object part = ((CableBusBlockEntity) level.getBlockEntity(pos[3])).addPart(ModItems.CABLE_REP_AE2_BRIDGE.get(), Direction.NORTH);
            assertEquals("rep_ae2_bridge:bridge.md", AddonGuideHelp.topicForTarget(part).pageId().toString());
            level.setBlock(pos[4], ModBlocks.CHAMBER_FRAME.get().defaultBlockState(), Block.UPDATE_ALL);
            // A chamber frame position yields no topic.
            assertNull(AddonGuideHelp.topicForTarget(level.getBlockEntity(pos[4])), "no page");
            AddonGuideHelp.open(null, AddonGuideHelp.topicForTarget(part));
            AddonGuideHelp.open(player, null);
            // After both calls with a null argument, the guide still shows the bridge page.
            assertEquals("rep_ae2_bridge:bridge.md", guide.getOpenPage().pageId().toString());
        } finally {
            // Resets the loaded flag even if an assertion fails.
            ModList.get().setLoaded("guideme", false);
            for (BlockPos p : pos) {
                level.removeBlock(p, false);
            }
        }
    }

    @Test
    void sceneCompilersOnlyOnTheClient() {
        StandInLoader.start();
        assertTrue(DefaultExtensions.tagCompilers().contains("GameScene"));
        // Pretends to run on a dedicated server.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        try {
            assertFalse(DefaultExtensions.tagCompilers().contains("GameScene"));
            assertTrue(DefaultExtensions.tagCompilers().contains("ItemLink"));
        } finally {
            // Puts the client side back for the other tests.
            FMLEnvironment.dist = Dist.CLIENT;
        }
    }
}
