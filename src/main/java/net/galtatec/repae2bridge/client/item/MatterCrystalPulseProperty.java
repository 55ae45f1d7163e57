/*
 * Chooses item model index 0, 1 or 2 from the game time and the model seed, using time 0 when
 * there is no level. The time is offset by seed * 47 and cut into 80-tick windows, and each window
 * is hashed. Window hashes whose roll is below 28 give the bright value 2.
 */
package net.galtatec.repae2bridge.client.item;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** Same irregular pulse idea as {@link IrregularPulseProperty}, with a different hash mix for crystal items. */
public record MatterCrystalPulseProperty() implements RangeSelectItemModelProperty {
    public static final MapCodec<MatterCrystalPulseProperty> MAP_CODEC = MapCodec.unit(new MatterCrystalPulseProperty());

    @Override
    public float get(ItemStack stack, @Nullable ClientLevel level, @Nullable ItemOwner owner, int seed) {
        long time = level != null ? level.getGameTime() : 0L;
        final int WINDOW = 80;
        long t = time + (long) seed * 47L;
        long window = t / WINDOW;

        int h = Long.hashCode(window * 0xC2B2_AE3D_27D4_EB4FL + seed);
        int roll = Math.floorMod(h, 100);
        if (roll < 28) {
            return 2.0f;
        }

        // One hash in four is quiet. A quiet window toggles 1/0 every two windows instead of every
        // window, which gives longer steady stretches.
        boolean quiet = Math.floorMod(h >> 9, 4) == 0;
        boolean pulseOn = quiet ? (((window / 2) & 1) != 0) : ((window & 1) != 0);
        return pulseOn ? 1.0f : 0.0f;
    }

    @Override
    public MapCodec<? extends RangeSelectItemModelProperty> type() {
        return MAP_CODEC;
    }
}
