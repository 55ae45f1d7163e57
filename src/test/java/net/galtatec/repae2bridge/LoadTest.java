package net.galtatec.repae2bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.galtatec.repae2bridge.recipe.ModRecipes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.Test;

/** J1: the stand-in loader starts the mod and what it registers is in the game's registries. */
class LoadTest {

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(RepAE2Bridge.MOD_ID, path);
    }

    @Test
    void loaderStartsTheModAndBindsItsRegistries() {
        StandInLoader game = StandInLoader.start();

        assertEquals(RepAE2Bridge.MOD_ID, game.modId());
        assertEquals(ModConfig.Type.COMMON, game.container().getConfigs().get(0).getType());
        assertSame(ModRecipes.MATTER_FOUNDRY_TYPE.get(), BuiltInRegistries.RECIPE_TYPE.getValue(id("matter_foundry")));
        assertSame(ModRecipes.MATTER_FOUNDRY_SERIALIZER.get(), BuiltInRegistries.RECIPE_SERIALIZER.getValue(id("matter_foundry")));
        assertEquals("rep_ae2_bridge:matter_foundry", ModRecipes.MATTER_FOUNDRY_TYPE.get().toString());
    }
}
