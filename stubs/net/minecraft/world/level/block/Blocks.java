// Stand-in for Minecraft's Blocks: air, the block of every empty position.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    private Blocks() {}

    /**
     * The only block here; Minecraft's Blocks holds every vanilla block.
     */
    public static final Block AIR = register("air", new AirBlock(BlockBehaviour.Properties.of()));

    private static Block register(String name, Block block) {
        return BuiltInRegistries.registerIfAbsent(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }
}
