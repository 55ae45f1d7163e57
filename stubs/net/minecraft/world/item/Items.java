// Stand-in for Minecraft's Items: air and the vanilla items the shipped data names.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    private Items() {}

    /**
     * A plain Item here, whereas in Minecraft air is the block item of the air block.
     */
    public static final Item AIR = register("air");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item COPPER_INGOT = register("copper_ingot");
    public static final Item REDSTONE = register("redstone");
    public static final Item DIAMOND = register("diamond");
    public static final Item GLASS = register("glass");
    public static final Item STONE = register("stone");

    private static Item register(String name) {
        return BuiltInRegistries.registerIfAbsent(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item(new Item.Properties()));
    }
}
