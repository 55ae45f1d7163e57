/*
 * Registers one particle type, green_flame, in a deferred register under the mod's namespace.
 * GreenFlameParticle.Provider gives it sprites and motion on the client.
 */
package net.galtatec.repae2bridge.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "rep_ae2_bridge");

    /**
     * A plain particle with no options. Its sprites and behaviour are bound on the client in
     * ModClientSetup.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GREEN_FLAME =
            PARTICLES.register("green_flame", () -> new SimpleParticleType(false));

    /**
     * Must be attached to the mod event bus before GREEN_FLAME can be resolved or bound to its
     * provider.
     */
    public static void register(IEventBus eventBus) {
        PARTICLES.register(eventBus);
    }
}
