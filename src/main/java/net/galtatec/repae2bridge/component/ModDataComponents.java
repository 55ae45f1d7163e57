package net.galtatec.repae2bridge.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModDataComponents {
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "rep_ae2_bridge");

    /**
     * Set once on a wireless terminal after the matter key type has been switched on for it, so a
     * player who later switches it off is not overridden. It is saved with the stack and sent to
     * clients.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> KEY_TYPES_MIGRATED =
            DATA_COMPONENTS.registerComponentType("key_types_migrated",
                    builder -> builder.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));

    public static void register(IEventBus eventBus) {
        DATA_COMPONENTS.register(eventBus);
    }
}
