/*
 * Starts the mod with StandInLoader and checks what it adds to the game's registries under its
 * namespace. It also checks the hooks it sets up in AE2: a key type, cell handlers, upgrade limits
 * and the grid-node capability. Last, it checks that every mixin named in the loaded mixin configs
 * has mixin info and targets only classes the mixin agent lists.
 */
package net.galtatec.repae2bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import appeng.api.AECapabilities;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.storage.StorageCells;
import appeng.api.upgrades.Upgrades;
import appeng.core.definitions.AEItems;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.galtatec.repae2bridge.ae2.MatterKeyType;
import net.galtatec.repae2bridge.block.ModBlocks;
import net.galtatec.repae2bridge.block.entity.MatterFoundryBlockEntity;
import net.galtatec.repae2bridge.item.ModItems;
import net.galtatec.repae2bridge.recipe.ModRecipes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.fml.loading.mixin.MixinAgent;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** J1: the stand-in loader starts the mod; what it registers is in the game's registries and AE2's hooks are made. */
class LoadTest {

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(RepAE2Bridge.MOD_ID, path);
    }

    /**
     * Paths of the registry entries in the mod's namespace; the result is compared as a list, so
     * these assertions also depend on the order that keySet returns.
     */
    private static List<String> ids(Registry<?> registry) {
        return registry.keySet().stream().filter(i -> i.getNamespace().equals(RepAE2Bridge.MOD_ID)).map(Identifier::getPath).toList();
    }

    @Test
    void loaderStartsTheModAndBindsItsRegistries() {
        StandInLoader game = StandInLoader.start();

        assertEquals(RepAE2Bridge.MOD_ID, game.modId());
        // The first config the container holds must be the COMMON one that ConfigTest reads and
        // edits.
        assertEquals(ModConfig.Type.COMMON, game.container().getConfigs().get(0).getType());
        assertSame(ModRecipes.MATTER_FOUNDRY_TYPE.get(), BuiltInRegistries.RECIPE_TYPE.getValue(id("matter_foundry")));
        assertSame(ModRecipes.MATTER_FOUNDRY_SERIALIZER.get(), BuiltInRegistries.RECIPE_SERIALIZER.getValue(id("matter_foundry")));
        // toString of the recipe type must give its full namespaced id.
        assertEquals("rep_ae2_bridge:matter_foundry", ModRecipes.MATTER_FOUNDRY_TYPE.get().toString());

        List<String> blocks = List.of("rep_ae2_bridge", "matter_assembler", "matter_foundry", "replication_unit", "chamber_frame",
                "fluixing_replica_alloy_block");
        assertEquals(blocks, ids(BuiltInRegistries.BLOCK));
        for (String block : blocks) {
            // Each of the six blocks also has a BlockItem under the same id.
            assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.getValue(id(block)), block);
        }
        // 26 items in all: the six block items plus 20 others.
        assertEquals(20 + blocks.size(), ids(BuiltInRegistries.ITEM).size());
        assertSame(ModItems.MATTER_CELL_256K.get(), BuiltInRegistries.ITEM.getValue(id("matter_storage_cell_256k")));
        assertEquals(6, ids(BuiltInRegistries.BLOCK_ENTITY_TYPE).size());
        assertEquals(List.of("bridge", "matter_assembler", "matter_foundry"), ids(BuiltInRegistries.MENU));
        assertEquals(List.of("key_types_migrated"), ids(BuiltInRegistries.DATA_COMPONENT_TYPE));
        assertEquals(List.of("green_flame"), ids(BuiltInRegistries.PARTICLE_TYPE));
    }

    @Test
    void ae2HooksAndCapabilitiesAreInPlace() {
        StandInLoader game = StandInLoader.start();

        assertTrue(AEKeyTypes.getAll().contains(MatterKeyType.INSTANCE));
        assertTrue(StorageCells.isCellHandled(new ItemStack(ModItems.MATTER_CELL_1K.get())));
        assertTrue(StorageCells.isCellHandled(new ItemStack(ModItems.MATTER_CELL_CREATIVE.get())));
        // Five speed cards is the limit for both machines; the foundry speed test reaches it by
        // adding 2 and then 3.
        assertEquals(5, Upgrades.getMaxInstallable(AEItems.SPEED_CARD, ModBlocks.MATTER_FOUNDRY));
        assertEquals(5, Upgrades.getMaxInstallable(AEItems.SPEED_CARD, ModBlocks.MATTER_ASSEMBLER));

        BlockPos pos = new BlockPos(100, 64, 100);
        game.level().setBlock(pos, ModBlocks.MATTER_FOUNDRY.get().defaultBlockState(), 3);
        MatterFoundryBlockEntity foundry = (MatterFoundryBlockEntity) game.level().getBlockEntity(pos);
        // The capability lookup hands back the block entity itself as the grid node host.
        assertSame(foundry, game.level().getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, pos, null));
        game.level().removeBlock(pos, false);
    }

    @Test
    void everyMixinOfTheModConfigIsApplied() throws Exception {
        StandInLoader.start();

        assertTrue(MixinAgent.configNames().contains("rep_ae2_bridge.mixins.json"));
        assertEquals(List.of(), MixinAgent.audit());
        Set<String> listed = new TreeSet<>();
        // Each config name is read as a JSON resource from the classpath root, and each entry of
        // its mixins and client arrays is joined to its package to form a full class name; the
        // TreeSet keeps them sorted and unique.
        for (String file : MixinAgent.configNames()) {
            JsonObject config;
            try (var in = new InputStreamReader(LoadTest.class.getResourceAsStream("/" + file), StandardCharsets.UTF_8)) {
                config = JsonParser.parseReader(in).getAsJsonObject();
            }
            for (String side : List.of("mixins", "client")) {
                if (config.has(side)) {
                    config.getAsJsonArray(side).forEach(name -> listed.add(config.get("package").getAsString() + "." + name.getAsString()));
                }
            }
        }
        Set<String> applied = new TreeSet<>();
        for (String mixin : listed) {
            // A listed class enters applied only when Mixins has info for it, and each target
            // class it names, turned from slash to dot form, must be among the classes MixinAgent
            // lists.
            for (IMixinInfo info : Mixins.getMixinsForClass(mixin)) {
                applied.add(info.getClassName());
                info.getTargetClasses().forEach(t -> assertTrue(MixinAgent.targets().contains(t.replace('/', '.')), t));
            }
        }
        // Equal sets mean every listed mixin had mixin info.
        assertEquals(listed, applied);
    }
}
