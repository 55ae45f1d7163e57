// Stand-in for a Replication block registration: a block with its block item and block entity type, registered on first use.
package com.buuz135.replication.util;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class BlockWithTile {

    private final Identifier id;
    private final Function<BlockBehaviour.Properties, ? extends Block> blockFactory;
    private final BlockEntityType.BlockEntitySupplier<? extends BlockEntity> tileFactory;
    private Block block;
    private BlockEntityType<?> tileType;

    public BlockWithTile(String name, Function<BlockBehaviour.Properties, ? extends Block> blockFactory,
                         BlockEntityType.BlockEntitySupplier<? extends BlockEntity> tileFactory) {
        this.id = Identifier.fromNamespaceAndPath("replication", name);
        this.blockFactory = blockFactory;
        this.tileFactory = tileFactory;
    }

    public Identifier getId() {
        return id;
    }

    /** The block, made and registered (with its block item and block entity type) on first call. */
    public synchronized Block getBlock() {
        if (block == null) {
            Block made = blockFactory.apply(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id)));
            block = BuiltInRegistries.registerIfAbsent(BuiltInRegistries.BLOCK, id, made);
            BuiltInRegistries.registerIfAbsent(BuiltInRegistries.ITEM, id,
                    new BlockItem(block, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));
            tileType = BuiltInRegistries.registerIfAbsent(BuiltInRegistries.BLOCK_ENTITY_TYPE, id,
                    new BlockEntityType<>(tileFactory, block));
        }
        return block;
    }

    public BlockEntityType<?> getTileType() {
        getBlock();
        return tileType;
    }
}
