/*
 * Builds one NeoForge config spec by walking a single builder through named sections, then copies
 * every built value into public static fields each time a config event reaches onLoad. Static
 * blocks and field initializers run in textual order, so each push/pop block brackets the define
 * calls that follow it, and SPEC is built only after the last pop. The rest of the mod reads the
 * plain static fields, which hold zero or false until the first onLoad, except the two fields
 * given explicit initial values.
 */
package net.galtatec.repae2bridge;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

@EventBusSubscriber(modid = "rep_ae2_bridge")
public class Config {

    /**
     * Shared by every static block and define call below; the order of calls on it decides each
     * key's path, e.g. "bridge.000_bridgeEnergyConsumption".
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // --- Bridge ---
    static {
        // Opens the first section; each later static block pops the current section before pushing
        // the next, so the sections sit side by side rather than nested.
        BUILDER.comment("AE2\u2013Replication Bridge").push("bridge");
    }

    /**
     * The accepted range is 0 to Integer.MAX_VALUE, so the bridge drain can be switched off with 0
     * but never goes negative.
     */
    private static final ModConfigSpec.IntValue BRIDGE_ENERGY_CONSUMPTION = BUILDER
            .comment("Idle AE/t drain of the Bridge AE2 node")
            .defineInRange("000_bridgeEnergyConsumption", 500, 0, Integer.MAX_VALUE);

    /**
     * The default is true, matching the initial value of the federateDevicesAcrossAe2 field.
     */
    private static final ModConfigSpec.BooleanValue FEDERATE_DEVICES_ACROSS_AE2 = BUILDER
            .comment(
                    "When multiple bridges share one AE2 grid, expose chip storages and replicators",
                    "across distinct Replication pipe networks (terminal + craft workers).")
            .define("001_federateDevicesAcrossAe2", true);

    // --- Matter Storage Cell ---
    static {
        BUILDER.pop();
        BUILDER.comment("Matter storage cells").push("matter_cells");
    }

    /**
     * Zero sits inside the range on purpose: as the spec comment says, 0 means all registered
     * matter types rather than a cap of zero.
     */
    private static final ModConfigSpec.IntValue MATTER_CELL_MAX_TYPES = BUILDER
            .comment(
                    "Maximum distinct matter types a matter storage cell can hold.",
                    "0 = all registered matter types (excluding EMPTY).",
                    "1..Integer.MAX_VALUE = fixed cap (may exceed AE2's vanilla 63-type limit)."
            )
            .defineInRange("000_matterCellMaxTypes", 6, 0, Integer.MAX_VALUE);

    // --- Matter Assembler ---
    static {
        BUILDER.pop();
        BUILDER.comment("Matter Assembler").push("matter_assembler");
    }

    /**
     * The lower bound of 1 keeps zero out of the accepted range, so a craft unit always takes at
     * least one tick.
     */
    private static final ModConfigSpec.IntValue MATTER_ASSEMBLER_MAX_PROGRESS = BUILDER
            .comment("Ticks required for a Matter Assembler to finish one craft unit (Replicator uses ~100).")
            .defineInRange("000_matterAssemblerMaxProgress", 5, 1, 1000);

    private static final ModConfigSpec.IntValue MATTER_ASSEMBLER_ENERGY_PER_TICK = BUILDER
            .comment("AE/t drained from the AE2 grid while a Matter Assembler is working.")
            .defineInRange("001_matterAssemblerEnergyPerTick", 80, 0, Integer.MAX_VALUE);

    // --- Matter Foundry ---
    static {
        BUILDER.pop();
        BUILDER.comment("Matter Foundry").push("matter_foundry");
    }

    private static final ModConfigSpec.IntValue MATTER_FOUNDRY_ENERGY_PER_TICK = BUILDER
            .comment("FE/t drained from the internal FE buffer (or converted from AE via AE2 PowerUnit) while the foundry is working.")
            .defineInRange("000_matterFoundryEnergyPerTick", 40, 0, Integer.MAX_VALUE);

    /**
     * The lower bound of 1_000 keeps the foundry buffer at 1000 FE or more.
     */
    private static final ModConfigSpec.IntValue MATTER_FOUNDRY_FE_CAPACITY = BUILDER
            .comment("Internal FE buffer capacity of the Matter Foundry.")
            .defineInRange("001_matterFoundryFeCapacity", 100_000, 1_000, Integer.MAX_VALUE);

    private static final ModConfigSpec.BooleanValue MATTER_FOUNDRY_LOGGING = BUILDER
            .comment("Enable Matter Foundry debug logging.")
            .define("002_matterFoundryLogging", false);

    // --- Matter Assembling Chamber ---
    static {
        BUILDER.pop();
        BUILDER.comment("Matter Assembling Chamber").push("chamber");
    }

    /**
     * The two chamber size bounds are range-checked separately, each only against 3 and
     * Integer.MAX_VALUE, not against each other.
     */
    private static final ModConfigSpec.IntValue CHAMBER_MIN_SIZE = BUILDER
            .comment("Minimum multiblock side length (including frame).")
            .defineInRange("000_chamberMinSize", 3, 3, Integer.MAX_VALUE);

    private static final ModConfigSpec.IntValue CHAMBER_MAX_SIZE = BUILDER
            .comment(
                    "Maximum multiblock side length (including frame).",
                    "Very large values increase shell-scan cost; keep practical in survival.")
            .defineInRange("001_chamberMaxSize", 7, 3, Integer.MAX_VALUE);

    // Higher = faster.
    private static final ModConfigSpec.IntValue CHAMBER_SPEED = BUILDER
            .comment(
                    "Chamber craft speed. Higher is faster: 100 = 1 item/tick base, 30 ≈ 3.3 ticks/item at 1 unit,",
                    "(replaces old 002_chamberMaxProgress where higher meant slower).")
            .defineInRange("002_chamberSpeed", 30, 1, Integer.MAX_VALUE);

    // Each additional replication unit beyond the first gives this fraction of the base speed extra.
    // Example: at 3.0  4 units -> speed = base * (1 + 3*3) = base * 10.
    private static final ModConfigSpec.DoubleValue CHAMBER_SPEED_PER_UNIT = BUILDER
            .comment(
                    "Extra speed multiplier per additional replication unit:",
                    "points/tick *= (1 + factor * (units-1)). Default 55 ≈ 7×7×7 with headroom over a maxed AdvancedAE Quantum Computer.")
            .defineInRange("003_chamberSpeedPerUnit", 55.0, 0.0, Double.MAX_VALUE);

    /**
     * Idle and active drains are doubles, so fractional AE/t values such as 0.5 are accepted.
     */
    private static final ModConfigSpec.DoubleValue CHAMBER_IDLE_POWER_AE = BUILDER
            .comment("AE/t passive drain of a formed chamber (leader node) while online.")
            .defineInRange("004_chamberIdlePowerAe", 16.0, 0.0, Double.MAX_VALUE);

    private static final ModConfigSpec.DoubleValue CHAMBER_ACTIVE_POWER_AE = BUILDER
            .comment("AE/t drained while the chamber is processing a replication job.")
            .defineInRange("005_chamberActivePowerAe", 160.0, 0.0, Double.MAX_VALUE);

    private static final ModConfigSpec.BooleanValue CHAMBER_ANOMALY_VISUAL = BUILDER
            .comment("Enable occasional orange anomaly flash on formed chambers (cosmetic only).")
            .define("006_chamberAnomalyVisual", true);

    // --- Logging ---
    static {
        BUILDER.pop();
        BUILDER.comment("Logging / development").push("logging");
    }

    private static final ModConfigSpec.BooleanValue ENABLE_DEBUG_LOGGING = BUILDER
            .comment("Enable aggressive debug logging for troubleshooting")
            .define("000_enableDebugLogging", false);

    private static final ModConfigSpec.BooleanValue ENABLE_SABLE_LOGGING = BUILDER
            .comment("Enable Sable sub-level save / shutdown trace logging")
            .define("001_enableSableLogging", false);

    // --- Fixes ---
    static {
        // Closes "logging" and opens "fixes", the last section.
        BUILDER.pop();
        BUILDER.comment("Compatibility / safety fixes").push("fixes");
    }

    private static final ModConfigSpec.BooleanValue ENABLE_NETWORK_BLOCK_ENTITY_FIX = BUILDER
            .comment(
                    "Enable the Replication NetworkBlockEntity mixin that wraps addElement() in onLoad()",
                    "with a try-catch safety net. Requires game restart to take effect.")
            .define("000_enableNetworkBlockEntityFix", true);

    static {
        // Pops "fixes" so the builder is back at the root when build() runs on the next field.
        BUILDER.pop();
    }

    /**
     * Declared after every static block, so it is built only once all sections and keys have been
     * defined.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    public static int bridgeEnergyConsumption;
    /**
     * Starts as true, the same as the spec default, so reads before the first config event already
     * see the default.
     */
    public static boolean federateDevicesAcrossAe2 = true;

    /**
     * As the spec comment states, 0 here stands for all registered matter types, not for zero
     * types.
     */
    public static int matterCellMaxTypes;

    public static int matterAssemblerMaxProgress;
    public static int matterAssemblerEnergyPerTick;

    public static int matterFoundryEnergyPerTick;
    public static int matterFoundryFeCapacity;
    public static boolean matterFoundryLogging;

    public static int chamberMinSize;
    public static int chamberMaxSize;
    public static int chamberSpeed;
    /**
     * Under the spec comment's formula, points/tick *= 1 + factor * (units - 1); with the default
     * 55 and 3 units that gives 1 + 55 * 2 = 111 times the base.
     */
    public static double chamberSpeedPerUnit;
    public static double chamberIdlePowerAe;
    public static double chamberActivePowerAe;
    public static boolean chamberAnomalyVisual;

    public static boolean enableDebugLogging;
    public static boolean enableSableLogging;

    /**
     * volatile, so a thread reading the flag sees the most recent value written by onLoad; it
     * starts true, like the spec default, for reads that happen before any config event.
     */
    public static volatile boolean enableNetworkBlockEntityFix = true;

    /**
     * Takes the base ModConfigEvent, so both load and reload events land here, and every field is
     * refreshed each time without checking which config fired.
     */
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // Each get() returns the value the spec currently holds, which has already passed the
        // range check from its define call.
        bridgeEnergyConsumption = BRIDGE_ENERGY_CONSUMPTION.get();
        federateDevicesAcrossAe2 = FEDERATE_DEVICES_ACROSS_AE2.get();

        matterCellMaxTypes = MATTER_CELL_MAX_TYPES.get();

        matterAssemblerMaxProgress = MATTER_ASSEMBLER_MAX_PROGRESS.get();
        matterAssemblerEnergyPerTick = MATTER_ASSEMBLER_ENERGY_PER_TICK.get();

        matterFoundryEnergyPerTick = MATTER_FOUNDRY_ENERGY_PER_TICK.get();
        matterFoundryFeCapacity = MATTER_FOUNDRY_FE_CAPACITY.get();
        matterFoundryLogging = MATTER_FOUNDRY_LOGGING.get();

        chamberMinSize = CHAMBER_MIN_SIZE.get();
        chamberMaxSize = CHAMBER_MAX_SIZE.get();
        chamberSpeed = CHAMBER_SPEED.get();
        chamberSpeedPerUnit = CHAMBER_SPEED_PER_UNIT.get();
        chamberIdlePowerAe = CHAMBER_IDLE_POWER_AE.get();
        chamberActivePowerAe = CHAMBER_ACTIVE_POWER_AE.get();
        chamberAnomalyVisual = CHAMBER_ANOMALY_VISUAL.get();

        enableDebugLogging = ENABLE_DEBUG_LOGGING.get();
        enableSableLogging = ENABLE_SABLE_LOGGING.get();

        // Assigned on every event like the other fields, even though the spec comment says the fix
        // needs a restart to take effect.
        enableNetworkBlockEntityFix = ENABLE_NETWORK_BLOCK_ENTITY_FIX.get();
    }
}
