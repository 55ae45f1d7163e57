package net.galtatec.repae2bridge;

import net.galtatec.repae2bridge.recipe.ModRecipes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

/**
 * The mod's entry point. The game constructs it once, with the mod event bus, and everything the
 * mod registers is attached here.
 */
@Mod(RepAE2Bridge.MOD_ID)
public class RepAE2Bridge {

    public static final String MOD_ID = "rep_ae2_bridge";

    public RepAE2Bridge(IEventBus modBus, ModContainer container) {
        // COMMON, because client code reads the values too (the recipe viewers' energy display).
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        ModRecipes.register(modBus);
    }
}
