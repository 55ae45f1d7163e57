// Stand-in for Minecraft's Level: a small working world of block states, block entities and entities.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeAccess;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class Level implements LevelReader, ScheduledTickAccess, net.minecraft.client.renderer.block.BlockAndTintGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    /** Nested setBlock calls deeper than this (shape updates setting blocks that update shapes...) stop. */
    private static final int MAX_UPDATE_DEPTH = 512;

    private final boolean clientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    /** Block entities added since the last tick; their onLoad runs at the start of the next tick. */
    private final List<BlockEntity> freshBlockEntities = new ArrayList<>();
    /**
     * Seeded with 0, so every level here draws the same sequence, while Minecraft creates each
     * level's random without a fixed seed.
     */
    private final RandomSource random = RandomSource.create(0L);
    private final RecipeManager clientRecipes = new RecipeManager();
    private long gameTime;
    private int updateDepth;

    public Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.clientSide = clientSide;
        this.dimension = dimension;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        // Always gives the empty registry access, whereas Minecraft hands out the game's loaded
        // registries.
        return RegistryAccess.EMPTY;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        // Builds a new chunk view on every call, whereas Minecraft returns the loaded chunk, so
        // chunk state does not carry over between calls here.
        return new LevelChunk(this, ChunkPos.containing(pos));
    }

    public RecipeAccess recipeAccess() {
        return clientRecipes;
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p) players.add(p);
        }
        return players;
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, MAX_UPDATE_DEPTH);
    }

    /**
     * Replaces the state. When the block changes, the old block entity gets preRemoveSideEffects and is removed,
     * and the old block's affectNeighborsAfterRemoval runs; the new block's block entity is created (or given
     * the new state), then the new state's onPlace runs; then neighbours are told (neighborChanged) and their
     * shapes updated (updateShape, set only when the returned state is another instance).
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            states.remove(pos);
        } else {
            states.put(pos, state);
        }
        boolean blockChanged = old.getBlock() != state.getBlock();
        BlockEntity oldBe = blockEntities.get(pos);
        if (oldBe != null && blockChanged) {
            if (!clientSide) {
                oldBe.preRemoveSideEffects(pos, old);
            }
            removeBlockEntity(pos);
        }
        if (blockChanged && this instanceof ServerLevel serverLevel) {
            old.affectNeighborsAfterRemoval(serverLevel, pos, false);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null) {
                be = entityBlock.newBlockEntity(pos, state);
                if (be != null) {
                    setBlockEntity(be);
                }
            } else {
                be.setBlockState(state);
            }
        }
        if (!clientSide) {
            state.onPlace(this, pos, old, false);
        }
        BlockState now = getBlockState(pos);
        if (recursionLeft > 0 && updateDepth < MAX_UPDATE_DEPTH) {
            updateDepth++;
            try {
                if ((flags & Block.UPDATE_NEIGHBORS) != 0 && !clientSide) {
                    updateNeighborsAt(pos, now.getBlock());
                }
                if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) {
                    updateNeighbourShapes(pos, now, flags, recursionLeft - 1);
                }
            } finally {
                updateDepth--;
            }
        }
        return true;
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction dir : Direction.values()) {
            BlockPos neighborPos = pos.relative(dir);
            BlockState neighbor = getBlockState(neighborPos);
            if (neighbor.isAir()) {
                continue;
            }
            BlockState updated = neighbor.updateShape(this, this, neighborPos, dir.getOpposite(), pos, getBlockState(pos), random);
            if (updated != neighbor) {
                setBlock(neighborPos, updated, flags & ~Block.UPDATE_NEIGHBORS, recursionLeft);
            }
        }
    }

    /** Tells the six neighbours that the block at pos changed. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction dir : Direction.values()) {
            neighborChanged(pos.relative(dir), block, null);
        }
    }

    public void neighborChanged(BlockPos pos, Block neighborBlock, @Nullable Orientation orientation) {
        BlockState state = getBlockState(pos);
        if (!state.isAir()) {
            state.handleNeighborChanged(this, pos.immutable(), neighborBlock, orientation, false);
        }
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // isMoving is ignored and the position always becomes air, whereas Minecraft leaves the
        // block of the fluid that was there and adds the piston-move flag when isMoving is set.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Places a block as a player would: sets it, then calls the block's setPlacedBy. */
    public boolean placeBlock(BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        if (!setBlock(pos, state, Block.UPDATE_ALL)) {
            return false;
        }
        BlockState placed = getBlockState(pos);
        placed.getBlock().setPlacedBy(this, pos.immutable(), placed, placer, stack);
        return true;
    }

    /**
     * Does nothing here, whereas in Minecraft the server sends the change to watching clients and
     * the client redraws the block.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * Does nothing here, whereas Minecraft marks the chunk holding pos as needing to be saved.
     */
    public void blockEntityChanged(BlockPos pos) {
    }

    // ---- block entities ----

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Adds the block entity at its position, replacing (and removing) any other one there. Its clearRemoved runs
     * now, its onLoad at the start of the next tick.
     */
    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        be.setLevel(this);
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) {
            old.setRemoved();
        }
        be.clearRemoved();
        if (old != be) {
            freshBlockEntities.add(be);
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) {
            be.setRemoved();
        }
    }

    /** Every block entity in the level, in the order they were added. */
    public Collection<BlockEntity> getBlockEntities() {
        return Collections.unmodifiableCollection(new ArrayList<>(blockEntities.values()));
    }

    /** Saves every block entity the way chunk saving does (LevelChunk.getBlockEntityNbtForSaving), by position; posts LevelEvent.Save first. */
    public Map<BlockPos, CompoundTag> saveBlockEntities() {
        NeoForge.EVENT_BUS.post(new LevelEvent.Save(this));
        Map<BlockPos, CompoundTag> saved = new LinkedHashMap<>();
        for (BlockEntity be : getBlockEntities()) {
            CompoundTag tag = getChunkAt(be.getBlockPos()).getBlockEntityNbtForSaving(be.getBlockPos(), registryAccess());
            if (tag != null) {
                saved.put(be.getBlockPos(), tag);
            }
        }
        return saved;
    }

    /** Unloads every block entity as a chunk unload does (after posting LevelEvent.Unload): onChunkUnloaded, then setRemoved; the level keeps its blocks. */
    public void unloadBlockEntities() {
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(this));
        List<BlockEntity> all = new ArrayList<>(blockEntities.values());
        blockEntities.clear();
        freshBlockEntities.clear();
        for (BlockEntity be : all) {
            be.onChunkUnloaded();
            be.setRemoved();
        }
    }

    // ---- capabilities ----

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, null, null, context);
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable BlockState state,
                                  @Nullable BlockEntity blockEntity, @Nullable C context) {
        return capability.getCapability(this, pos, state, blockEntity, context);
    }

    /**
     * Does nothing here, whereas NeoForge drops cached capability lookups at pos so that their
     * listeners are told.
     */
    public void invalidateCapabilities(BlockPos pos) {
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getAllEntities() {
        return Collections.unmodifiableList(entities);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            // Tests only the entity's position against the box, whereas Minecraft tests whether
            // the entity's bounding box intersects it.
            if (type.isInstance(e) && box.contains(e.getX(), e.getY(), e.getZ())) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    // ---- ticking ----

    /**
     * One game tick: posts LevelTickEvent.Pre, advances the game time, calls onLoad of the block entities added
     * since the last tick, runs the ticker of every block entity (from its EntityBlock's getTicker), then posts
     * LevelTickEvent.Post.
     */
    public void tick() {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        gameTime++;
        while (!freshBlockEntities.isEmpty()) {
            List<BlockEntity> fresh = new ArrayList<>(freshBlockEntities);
            freshBlockEntities.clear();
            for (BlockEntity be : fresh) {
                if (!be.isRemoved() && blockEntities.get(be.getBlockPos()) == be) {
                    be.onLoad();
                }
            }
        }
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved() || blockEntities.get(be.getBlockPos()) != be) {
                continue;
            }
            tickBlockEntity(be);
        }
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    /** Runs tick() n times. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T be) {
        BlockState state = be.getBlockState();
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntityTicker<T> ticker = entityBlock.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType());
            if (ticker != null) {
                ticker.tick(this, be.getBlockPos(), state, be);
            }
        }
    }

    @Override
    public String toString() {
        return (clientSide ? "ClientLevel" : "ServerLevel") + "[" + dimension.identifier() + "]";
    }
}
