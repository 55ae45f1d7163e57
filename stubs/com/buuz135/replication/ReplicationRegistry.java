// Stand-in for Replication's ReplicationRegistry: the matter type registry, Replication's blocks and its matter capability.
package com.buuz135.replication;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.matter_fluid.IMatterHandler;
import com.buuz135.replication.block.MatterPipeBlock;
import com.buuz135.replication.block.NetworkBlock;
import com.buuz135.replication.block.tile.ChipStorageBlockEntity;
import com.buuz135.replication.block.tile.CreativeMatterTankBlockEntity;
import com.buuz135.replication.block.tile.DisintegratorBlockEntity;
import com.buuz135.replication.block.tile.MatterTankBlockEntity;
import com.buuz135.replication.block.tile.NetworkBlockEntity;
import com.buuz135.replication.block.tile.ReplicatorBlockEntity;
import com.buuz135.replication.util.BlockWithTile;

import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.capabilities.BlockCapability;

public class ReplicationRegistry {

    public static final Registry<IMatterType> MATTER_TYPES_REGISTRY = createMatterTypes();

    private static Registry<IMatterType> createMatterTypes() {
        Registry<IMatterType> registry = new Registry<>(ResourceKey.createRegistryKey(
                Identifier.fromNamespaceAndPath("replication", "matter_types")));
        for (MatterType type : new MatterType[]{MatterType.EMPTY, MatterType.EARTH, MatterType.NETHER, MatterType.ORGANIC,
                MatterType.ENDER, MatterType.METALLIC, MatterType.PRECIOUS, MatterType.LIVING, MatterType.QUANTUM}) {
            registry.register(Identifier.fromNamespaceAndPath("replication", type.getName()), type);
        }
        return registry;
    }

    /** Registers every Replication block (with block item and block entity type) into the game's registries. */
    public static void register() {
        Blocks.MATTER_TANK.getBlock();
        Blocks.CREATIVE_MATTER_TANK.getBlock();
        Blocks.DISINTEGRATOR.getBlock();
        Blocks.CHIP_STORAGE.getBlock();
        Blocks.REPLICATOR.getBlock();
        Blocks.MATTER_PIPE.getBlock();
    }

    public static class Blocks {
        public static final BlockWithTile MATTER_TANK =
                new BlockWithTile("matter_tank", NetworkBlock::new, MatterTankBlockEntity::new);
        public static final BlockWithTile CREATIVE_MATTER_TANK =
                new BlockWithTile("creative_matter_tank", NetworkBlock::new, CreativeMatterTankBlockEntity::new);
        public static final BlockWithTile DISINTEGRATOR =
                new BlockWithTile("disintegrator", NetworkBlock::new, DisintegratorBlockEntity::new);
        public static final BlockWithTile CHIP_STORAGE =
                new BlockWithTile("chip_storage", NetworkBlock::new, ChipStorageBlockEntity::new);
        public static final BlockWithTile REPLICATOR =
                new BlockWithTile("replicator", NetworkBlock::new, ReplicatorBlockEntity::new);
        public static final BlockWithTile MATTER_PIPE =
                new BlockWithTile("matter_network_pipe", MatterPipeBlock::new, NetworkBlockEntity::new);
    }

    public static class Capabilities {
        public static final BlockCapability<IMatterHandler, Direction> MATTER_HANDLER = BlockCapability.createSided(
                Identifier.fromNamespaceAndPath("replication", "matter_handler"), IMatterHandler.class);
    }
}
