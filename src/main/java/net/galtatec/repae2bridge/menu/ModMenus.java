/*
 * Registers the three menu types under the mod's namespace through a NeoForge deferred register.
 * Each supplier returns the TYPE already built by its menu class, so the registry entry and the
 * static field are the same object. register must be given the mod's event bus, or none of the
 * entries are added.
 */
package net.galtatec.repae2bridge.menu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "rep_ae2_bridge");

    public static final DeferredHolder<MenuType<?>, MenuType<BridgeMenu>> BRIDGE =
            MENUS.register("bridge", () -> BridgeMenu.TYPE);

    public static final DeferredHolder<MenuType<?>, MenuType<MatterAssemblerMenu>> MATTER_ASSEMBLER =
            MENUS.register("matter_assembler", () -> MatterAssemblerMenu.TYPE);

    public static final DeferredHolder<MenuType<?>, MenuType<MatterFoundryMenu>> MATTER_FOUNDRY =
            MENUS.register("matter_foundry", () -> MatterFoundryMenu.TYPE);

    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
