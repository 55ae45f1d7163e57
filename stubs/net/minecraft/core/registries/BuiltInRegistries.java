// Stand-in for Minecraft's BuiltInRegistries: the game's registries, filled by the loader and the registers.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    private static final Map<ResourceKey<?>, Registry<?>> ALL = new LinkedHashMap<>();
    private static final Identifier AIR = Identifier.withDefaultNamespace("air");

    public static final Registry<Item> ITEM = add(new Registry<>(Registries.ITEM, AIR));
    public static final Registry<Block> BLOCK = add(new Registry<>(Registries.BLOCK, AIR));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(new Registry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<MenuType<?>> MENU = add(new Registry<>(Registries.MENU));
    public static final Registry<RecipeType<?>> RECIPE_TYPE = add(new Registry<>(Registries.RECIPE_TYPE));
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = add(new Registry<>(Registries.RECIPE_SERIALIZER));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(new Registry<>(Registries.PARTICLE_TYPE));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(new Registry<>(Registries.DATA_COMPONENT_TYPE));

    private static <T> Registry<T> add(Registry<T> registry) {
        ALL.put(registry.key(), registry);
        return registry;
    }

    /** The registry behind a registry key, or null when the game has none by that key. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.get(key);
    }

    /** Registers a value on behalf of the host (vanilla or another mod), skipping ids already bound. */
    public static <T> T registerIfAbsent(Registry<T> registry, Identifier id, T value) {
        // Keeps an id already bound and returns its value, where Minecraft's registries refuse a
        // duplicate id.
        if (!registry.containsKey(id)) {
            registry.register(id, value);
        }
        return registry.getValue(id);
    }
}
