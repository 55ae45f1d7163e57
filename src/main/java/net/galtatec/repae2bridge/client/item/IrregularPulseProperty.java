package net.galtatec.repae2bridge.client.item;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Selects between off / dim / bright pulse models (0, 1, 2) with an irregular rhythm.
 * Quiet stretches are common; bright flashes are short and less frequent; windows are offset per seed.
 */
public record IrregularPulseProperty() implements RangeSelectItemModelProperty {
    public static final MapCodec<IrregularPulseProperty> MAP_CODEC = MapCodec.unit(new IrregularPulseProperty());

    @Override
    public float get(ItemStack stack, @Nullable ClientLevel level, @Nullable ItemOwner owner, int seed) {
        long time = level != null ? level.getGameTime() : 0L;
        return phaseValue(time, seed);
    }

    /** Same model-index rules as {@link #get} for a given world time (for the alloy block overlay). */
    public static int overlayIndex(long gameTime, int seed) {
        float v = phaseValue(gameTime, seed);
        // The thresholds sit between the raw values 0, 1 and 2, so each maps back to its model
        // index.
        if (v >= 1.5f) {
            return 2;
        }
        if (v >= 0.5f) {
            return 1;
        }
        return 0;
    }

    private static float phaseValue(long time, int seed) {
        final int WINDOW = 80;
        // The per-seed offset shifts window boundaries, so items with different seeds don't switch
        // at the same tick.
        long t = time + (long) seed * 31L;
        // Windows are 80 ticks long, which is 4 seconds at 20 ticks per second.
        long window = t / WINDOW;

        // Hashing the window together with the seed gives each window its own independent roll.
        int h = Long.hashCode(window * 0x9E37_79B9_7F4A_7C15L + seed);
        int roll = Math.floorMod(h, 100);

        // About 20% of windows are bright for the whole window.
        if (roll < 20) {
            return 2.0f;
        }

        // About 1 in 5 of the other windows are quiet. Those toggle every two windows instead of
        // every window, so the dim or off state lasts longer.
        boolean quiet = Math.floorMod(h >> 8, 5) == 0;
        boolean pulseOn = (window & 1) != 0;
        if (quiet) {
            pulseOn = ((window / 2) & 1) != 0;
        }

        return pulseOn ? 1.0f : 0.0f;
    }

    @Override
    public MapCodec<? extends RangeSelectItemModelProperty> type() {
        return MAP_CODEC;
    }
}
