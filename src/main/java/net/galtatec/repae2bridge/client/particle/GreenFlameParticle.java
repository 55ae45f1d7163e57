package net.galtatec.repae2bridge.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;

/**
 * Small green flame: drifts upward, shrinks over its short life and ignores world light.
 */
public class GreenFlameParticle extends SingleQuadParticle {
    /** Upward push added every tick, so the flame keeps rising after the spawn speed fades. */
    private static final double RISE_PER_TICK = 0.002D;

    private final float startSize;

    protected GreenFlameParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                                 TextureAtlasSprite sprite, RandomSource random) {
        super(level, x, y, z, xd, yd, zd, sprite);
        // No gravity and light damping, so the flame drifts on at its spawn speed.
        this.gravity = 0.0F;
        this.friction = 0.96F;
        // Between 8 and 11 ticks, so a row of flames does not vanish all at once.
        this.lifetime = 8 + random.nextInt(4);
        this.startSize = 0.1F * (0.8F + random.nextFloat() * 0.4F);
        this.quadSize = startSize;
    }

    @Override
    public void tick() {
        super.tick();
        if (isAlive()) {
            yd += RISE_PER_TICK;
        }
    }

    @Override
    public float getQuadSize(float partialTick) {
        // Shrinks towards half its size, slowly at first and faster near the end.
        float lifeFraction = Math.min(1.0F, (age + partialTick) / lifetime);
        return startSize * (1.0F - 0.5F * lifeFraction * lifeFraction);
    }

    @Override
    public int getLightCoords(float partialTick) {
        // Full brightness: a flame gives its own light.
        return LightCoordsUtil.pack(15, 15);
    }

    /**
     * Registered for {@code rep_ae2_bridge:green_flame}; each particle takes a sprite from the set.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd, RandomSource random) {
            return new GreenFlameParticle(level, x, y, z, xd, yd, zd, sprites.get(random), random);
        }
    }
}
