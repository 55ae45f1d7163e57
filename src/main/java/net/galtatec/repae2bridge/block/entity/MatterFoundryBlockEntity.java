/*
 * Runs a crafting machine on the server tick. It matches the five input slots against Matter
 * Foundry recipes, skipping any the owner's stages block, and fills a matter buffer for the
 * matched recipe: first from Replication tanks on its matter network, then from AE2 storage for
 * any shortfall. Progress advances one paid FE step at a time, and only while every required
 * matter amount is buffered and the output slot has room. A finished craft consumes the buffered
 * matter and the input items and grows the single output slot, which auto-export can push to
 * neighbours. The recipe cache, progress fields and the block-entity data packet to nearby players
 * link these steps, and inventories, progress, FE and matter are persisted.
 */
package net.galtatec.repae2bridge.block.entity;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.config.PowerUnit;
import appeng.api.config.Setting;
import appeng.api.config.Settings;
import appeng.api.config.YesNo;
import appeng.api.inventories.InternalInventory;
import appeng.api.inventories.ItemTransfer;
import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.storage.IStorageService;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.upgrades.UpgradeInventories;
import appeng.api.util.AECableType;
import appeng.api.util.IConfigManager;
import appeng.api.util.IConfigurableObject;
import appeng.core.definitions.AEItems;
import appeng.helpers.IPriorityHost;
import appeng.me.helpers.MachineSource;
import appeng.menu.ISubMenu;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.matter_fluid.IMatterHandler;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.network.IMatterTanksConsumer;
import com.buuz135.replication.api.network.IMatterTanksSupplier;
import com.buuz135.replication.network.DefaultMatterNetworkElement;
import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.block_network.NetworkManager;
import com.hrznstudio.titanium.block_network.element.NetworkElement;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeAccess;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.DelegatingResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;
import net.galtatec.iskalib.crafting.RecipeBlockBridge;
import net.galtatec.repae2bridge.Config;
import net.galtatec.repae2bridge.ae2.ReplicationMatterKey;
import net.galtatec.repae2bridge.ae2.matter.FoundryMatterHandler;
import net.galtatec.repae2bridge.block.ModBlocks;
import net.galtatec.repae2bridge.block.custom.MatterFoundryBlock;
import net.galtatec.repae2bridge.menu.MatterFoundryMenu;
import net.galtatec.repae2bridge.recipe.MatterFoundryRecipe;
import net.galtatec.repae2bridge.recipe.MatterFoundryRecipeInput;
import net.galtatec.repae2bridge.util.MatterTypeUtil;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Matter Foundry machine logic:
 * - Holds item inputs for Matter Foundry recipes.
 * - Pulls the matter required by the recipe ({@link MatterFoundryRecipe.MatterCost}) from Replication tanks and AE into a buffer.
 * - Consumes matter from the buffer, then consumes items and produces an output item.
 */
public class MatterFoundryBlockEntity extends BlockEntity implements
        IInWorldGridNodeHost, IUpgradeableObject, IPriorityHost, IConfigurableObject, IActionHost,
        IMatterTanksSupplier, IMatterTanksConsumer {
    /**
     * Used for the optional craft and network messages, which are gated on
     * Config.matterFoundryLogging, and as the sink for problems while building the update tag.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final int UPGRADE_SLOTS = 5;
    /**
     * Sizes both the input handler and the arrays built for recipe matching and input consumption,
     * so it sets the recipe input width.
     */
    private static final int INPUT_SLOTS = 5;
    private static final int OUTPUT_SLOTS = 1;

    /**
     * AE2 node that needs a channel and is exposed on all six sides. Its save callback only marks
     * this entity dirty, so the node's data reaches disk through serialize in saveAdditional.
     */
    private final IManagedGridNode mainNode = GridHelper
            .createManagedNode(this, new IGridNodeListener<MatterFoundryBlockEntity>() {
                @Override
                public void onSaveChanges(MatterFoundryBlockEntity nodeOwner, IGridNode node) {
                    nodeOwner.setChanged();
                }
            })
            .setVisualRepresentation(ModBlocks.MATTER_FOUNDRY.get())
            .setFlags(GridFlags.REQUIRE_CHANNEL)
            .setIdlePowerUsage(2)
            .setInWorldNode(true)
            .setExposedOnSides(EnumSet.allOf(Direction.class))
            .setTagName("matter_foundry");

    /**
     * Five upgrade slots. Only the number of installed speed cards is read, in getSpeedMultiplier.
     */
    private final IUpgradeInventory upgrades = UpgradeInventories.forMachine(ModBlocks.MATTER_FOUNDRY, UPGRADE_SLOTS,
            this::saveChanges);
    /**
     * Registers only AUTO_EXPORT, defaulting to NO. pushOutResult does nothing until it is set to
     * YES.
     */
    private final IConfigManager configManager = IConfigManager.builder(this::onConfigChanged)
            .registerSetting(Settings.AUTO_EXPORT, YesNo.NO)
            .build();

    private final FoundryItemHandler inputSlots = new FoundryItemHandler(INPUT_SLOTS) {
        @Override
        protected void onContentsChanged(int index, ItemStack previousContents) {
            // Any input change drops the cached recipe and forces a new search on the next tick.
            onInputContentsChanged();
        }
    };
    private final FoundryItemHandler outputSlot = new FoundryItemHandler(OUTPUT_SLOTS) {
        @Override
        protected void onContentsChanged(int index, ItemStack previousContents) {
            // Output changes only mark the entity dirty. Output room is checked again every tick
            // in advanceCraft instead.
            setChanged();
        }
    };

    /** Pipe / hopper side: may insert but must not pull ingredients out of the machine. */
    private final ResourceHandler<ItemResource> automationInputs = new DelegatingResourceHandler<ItemResource>(inputSlots) {
        @Override
        public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
            // Returning 0 makes every extraction from the input side a no-op, so automation can
            // fill ingredients but not drain them.
            return 0;
        }

        @Override
        public int extract(ItemResource resource, int amount, TransactionContext transaction) {
            return 0;
        }
    };

    /** Only crafted output leaves through {@link Direction#DOWN}. */
    private final ResourceHandler<ItemResource> automationOutput = new DelegatingResourceHandler<ItemResource>(outputSlot) {
        @Override
        public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
            // Returning 0 refuses every insertion, so the bottom face can only be used to take
            // crafted items out.
            return 0;
        }

        @Override
        public int insert(ItemResource resource, int amount, TransactionContext transaction) {
            return 0;
        }
    };

    /**
     * Combined view handed out for a null side: inputs accept insertion and the output allows
     * extraction, each under the restriction of its own wrapper.
     */
    private final ResourceHandler<ItemResource> automationCombined = new CombinedResourceHandler<>(
            automationInputs, automationOutput);

    /**
     * AE2-style wrappers over the same handlers. pushOutResult moves items through
     * outputInventory, so both views see the same stacks.
     */
    private final FoundrySlotInventory inputInventory = new FoundrySlotInventory(inputSlots);
    private final FoundrySlotInventory outputInventory = new FoundrySlotInventory(outputSlot);

    /**
     * Local FE store. The machine changes its contents directly with set() in rechargeFeFromAe and
     * consumeEnergy.
     */
    private final SimpleEnergyHandler feBuffer;
    /**
     * Holds matter per type, sized against the active recipe through roomFor. It survives recipe
     * changes and is emptied only by consumeRequired or dumpMatterBuffer.
     */
    private final FoundryMatterBuffer matterBuffer = new FoundryMatterBuffer();
    private final FoundryMatterHandler matterCapability = new FoundryMatterHandler(this);

    /**
     * progress counts paid FE steps toward maxProgress. A maxProgress of 0 means no craft has
     * started, which advanceCraft uses to set up a new one.
     */
    private int progress;
    private int maxProgress;
    private int totalEnergyCost;
    private int energySpent;
    /**
     * Mirrors the ACTIVE block-state property, so updateActiveState only touches the world when
     * the working state changes.
     */
    private boolean active;
    private int priority;

    @Nullable
    private MatterFoundryRecipe cachedRecipe;
    @Nullable
    private Identifier cachedRecipeId;
    /**
     * Once true, tickCraft stops searching for recipes until an input change or a finished craft
     * sets it false again.
     */
    private boolean recipeChecked;
    /**
     * Set when a recipe matched the inputs but was stage-blocked. It keeps recipeChecked false, so
     * the search repeats every tick and picks the recipe up once the stage unlocks.
     */
    private boolean lastFindHadStageBlockedMatch;

    /** Player who claimed this machine; used for recipe stage checks. */
    @Nullable
    private UUID ownerPlayer;

    /** Last game time this BE attempted to (re)join the Replication matter network. */
    private long lastNetworkJoinGameTime = -1000L;

    /** Client-side required list (from server packet), used for the matter display. */
    private final LinkedHashMap<Identifier, Integer> clientRequiredMatter = new LinkedHashMap<>();
    /**
     * Integer.MIN_VALUE works as a marker that forces the next syncMatterDisplayToClient to send.
     */
    private int lastMatterDisplaySyncHash = Integer.MIN_VALUE;

    /**
     * Set on chunk unload so the later setRemoved leaves the Replication network element in place.
     */
    private boolean unloaded;

    public MatterFoundryBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.MATTER_FOUNDRY_BE.get(), pos, blockState);
        // The configured capacity is passed as both the first and second arguments, with 0 as the
        // third.
        feBuffer = new SimpleEnergyHandler(
                Config.matterFoundryFeCapacity,
                Config.matterFoundryFeCapacity,
                0);
    }

    /**
     * Static ticker entry point that hands off to the instance.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, MatterFoundryBlockEntity be) {
        be.tickServer();
    }

    /**
     * Works only on the server. The order is: export output, top up FE, then craft, so a slot
     * emptied this tick can already take a new result.
     */
    private void tickServer() {
        if (level == null || level.isClientSide()) {
            return;
        }
        // Every 20 game ticks it re-checks network membership and pushes a full sync, which also
        // catches changes that did not trigger a sync themselves.
        if (level.getGameTime() % 20 == 0) {
            joinReplicationNetwork();
            syncToClient();
        }
        pushOutResult();
        rechargeFeFromAe();
        // The finally block keeps the block state's ACTIVE flag in step even if crafting throws.
        try {
            tickCraft();
        } finally {
            updateActiveState();
        }
    }

    private void tickCraft() {
        // Drops the cache when the inputs stop matching, the owner's stages now block the recipe,
        // or a reload removed it. Progress is reset and a new search is allowed on this same tick.
        if (cachedRecipe != null && !isCachedRecipeStillValid()) {
            clearCachedRecipe();
            recipeChecked = false;
            resetProgress();
            if (level != null) level.invalidateCapabilities(worldPosition);
            syncToClient();
        }

        if (cachedRecipe == null && !recipeChecked) {
            cachedRecipe = findMatchingRecipe();
            // Example: no match gives null with the flag false, so recipeChecked becomes true and
            // searching stops until the inputs change. A stage-blocked match sets the flag, so
            // recipeChecked stays false and the search repeats next tick.
            recipeChecked = (cachedRecipe != null) || !lastFindHadStageBlockedMatch;
            if (level != null) level.invalidateCapabilities(worldPosition);
            syncToClient();
        }

        if (cachedRecipe == null) {
            if (progress > 0) {
                resetProgress();
                syncToClient();
            }
            return;
        }

        // Replication tanks are drained first. AE2 storage is asked only for what is still missing
        // after that.
        pullMatterFromReplicationNetwork(cachedRecipe);
        if (!matterBuffer.hasAllRequired(cachedRecipe)) {
            pullMatterFromAe(cachedRecipe);
        }

        // If matter is short, any progress made is discarded and the FE already drawn for it is
        // not returned. The matter already buffered stays.
        if (!matterBuffer.hasAllRequired(cachedRecipe)) {
            if (progress > 0) {
                resetProgress();
                syncToClient();
            }
            return;
        }

        advanceCraft(cachedRecipe);
    }

    /**
     * Performs one craft step. It checks stage permission, sets up a new craft when none is
     * running, checks output room, pays one FE step and finishes once progress reaches
     * maxProgress.
     */
    private void advanceCraft(MatterFoundryRecipe recipe) {
        if (!ensureCachedRecipeAllowed()) return;

        // Only at the start of a craft is totalEnergyCost taken from the recipe. A running craft
        // keeps its cost.
        if (maxProgress <= 0) {
            totalEnergyCost = recipe.getEnergy();
            energySpent = 0;
            progress = 0;
        }

        // Recomputed every tick so that adding or removing speed cards changes the remaining
        // length of a craft already in progress.
        maxProgress = calculateMaxProgress(Math.max(1, totalEnergyCost));

        ItemStack result = recipe.getResultItem();
        ItemStack existing = outputSlot.getStack(0);
        // Output room: example, 60 of a 64-stack plus a result of 5 gives 65, which is over 64, so
        // the step is refused and progress resets. A different item or different components blocks
        // it the same way.
        if (!existing.isEmpty() && (!ItemStack.isSameItemSameComponents(existing, result)
                || existing.getCount() + result.getCount() > existing.getMaxStackSize())) {
            if (progress > 0) {
                resetProgress();
                syncToClient();
            }
            return;
        }

        // Catches progress that already meets the target before paying a step, for example after
        // speed cards lowered maxProgress mid-craft or after loading a save.
        if (progress >= maxProgress) {
            finishCraft(recipe, result, existing);
            return;
        }

        // FE per step is the configured rate times the speed multiplier. Example: 100 FE with two
        // cards (1.7) gives 170 per step. Over the roughly 1/1.7 as many steps, total FE stays
        // close to the recipe cost.
        int feNeeded = Math.max(1, (int) (Config.matterFoundryEnergyPerTick * getSpeedEnergyMultiplier()));
        int feConsumed = consumeEnergy(feNeeded);
        // A step counts only if at least 90% of the request arrived. For example, with 200 needed,
        // 180 passes and 179 does not. FE drawn on a short step stays in the buffer.
        if (feConsumed < feNeeded * 0.9) return;

        // energySpent only accumulates for bookkeeping and persistence. Completion is decided by
        // progress alone.
        energySpent += feConsumed;
        progress++;

        if (progress >= maxProgress) {
            finishCraft(recipe, result, existing);
        } else {
            setChanged();
        }
    }

    /**
     * Stage permission is checked again before anything is consumed, so a block that took effect
     * during the last step still cancels the craft.
     */
    private void finishCraft(MatterFoundryRecipe recipe, ItemStack result, ItemStack existingOutput) {
        if (!ensureCachedRecipeAllowed()) {
            return;
        }
        // Matter is consumed first. If the buffer cannot cover the recipe, progress resets, no
        // items are taken and no output is made.
        if (!matterBuffer.consumeRequired(recipe)) {
            resetProgress();
            return;
        }

        // Each shrink fires the input callback, which already clears the recipe cache. The
        // explicit clear below covers the case where no input changed.
        consumeInputs(recipe);

        if (existingOutput.isEmpty()) {
            outputSlot.setStack(0, result.copy());
        } else {
            // Grows the stack stored in the slot directly, which skips the handler's change
            // callback. The setChanged call below marks the entity dirty instead.
            existingOutput.grow(result.getCount());
        }

        if (Config.matterFoundryLogging) {
            LOGGER.info("Matter Foundry at {} crafted {}", worldPosition, result.getDisplayName().getString());
        }

        resetProgress();
        clearCachedRecipe();
        recipeChecked = false;
        setChanged();
        syncToClient();
        // Chains straight into the next craft so that a full stack of inputs does not idle for a
        // tick between items.
        tryStartNextCraftSameTick();
    }

    /**
     * After a craft completes, immediately try to start the next one in the same server tick
     * (if inputs / matter / energy / output allow), so a full stack flows without waiting 1 tick per item.
     */
    private void tryStartNextCraftSameTick() {
        // Same search and recipeChecked rule as in tickCraft, run right after a finish.
        cachedRecipe = findMatchingRecipe();
        recipeChecked = (cachedRecipe != null) || !lastFindHadStageBlockedMatch;
        if (level != null) {
            level.invalidateCapabilities(worldPosition);
        }
        if (cachedRecipe == null) {
            syncToClient();
            return;
        }
        // Only Replication tanks are drained here. An AE2 top-up waits for the next tickCraft.
        if (getReplicationNetwork() != null) {
            pullMatterFromReplicationNetwork(cachedRecipe);
        }
        if (!matterBuffer.hasAllRequired(cachedRecipe)) {
            syncToClient();
            return;
        }
        ItemStack result = cachedRecipe.getResultItem();
        ItemStack existing = outputSlot.getStack(0);
        if (!existing.isEmpty() && (!ItemStack.isSameItemSameComponents(existing, result)
                || existing.getCount() + result.getCount() > existing.getMaxStackSize())) {
            syncToClient();
            return;
        }
        // Sets up a fresh craft directly instead of going through advanceCraft's maxProgress
        // check. resetProgress has already zeroed the old values.
        totalEnergyCost = cachedRecipe.getEnergy();
        energySpent = 0;
        maxProgress = calculateMaxProgress(Math.max(1, totalEnergyCost));

        int feNeeded = Math.max(1, (int) (Config.matterFoundryEnergyPerTick * getSpeedEnergyMultiplier()));
        int feConsumed = consumeEnergy(feNeeded);
        // Same 90% rule as advanceCraft. On failure progress stays at 0, so the next tick starts
        // the craft cleanly.
        if (feConsumed < feNeeded * 0.9) {
            resetProgress();
            syncToClient();
            return;
        }
        energySpent += feConsumed;
        // The first step is already paid, so progress starts at 1. With maxProgress 1, the next
        // advanceCraft finishes at its progress check without drawing more FE.
        progress = 1;
        setChanged();
        syncToClient();
    }

    /**
     * Runs on the server only. The block state is written only when its ACTIVE property differs
     * from the working state, so setBlock is not called every tick.
     */
    private void updateActiveState() {
        if (level == null || level.isClientSide()) {
            return;
        }
        boolean lit = isWorking();
        // Even when the field has not changed, the block state is reconciled, because they can
        // drift apart, for example when active is loaded from disk against a block state that
        // differs.
        if (active == lit) {
            BlockState current = getBlockState();
            if (current.hasProperty(MatterFoundryBlock.ACTIVE) && current.getValue(MatterFoundryBlock.ACTIVE) != lit) {
                level.setBlock(worldPosition, current.setValue(MatterFoundryBlock.ACTIVE, lit), Block.UPDATE_ALL);
            }
            return;
        }
        active = lit;
        BlockState current = getBlockState();
        if (current.hasProperty(MatterFoundryBlock.ACTIVE) && current.getValue(MatterFoundryBlock.ACTIVE) != active) {
            level.setBlock(worldPosition, current.setValue(MatterFoundryBlock.ACTIVE, active), Block.UPDATE_ALL);
        }
    }

    /**
     * Scans every recipe in the server's RecipeManager and returns the first Matter Foundry
     * recipe, in iteration order, that matches the inputs and is not stage-blocked. It records its
     * id as cachedRecipeId. Empty inputs return null without a scan. A client level finds nothing.
     */
    @Nullable
    private MatterFoundryRecipe findMatchingRecipe() {
        lastFindHadStageBlockedMatch = false;
        if (level == null) {
            clearCachedRecipe();
            return null;
        }

        ItemStack[] stacks = new ItemStack[INPUT_SLOTS];
        boolean hasAny = false;
        for (int i = 0; i < INPUT_SLOTS; i++) {
            stacks[i] = inputSlots.getStack(i);
            if (!stacks[i].isEmpty()) hasAny = true;
        }
        if (!hasAny) {
            clearCachedRecipe();
            return null;
        }

        MatterFoundryRecipeInput input = new MatterFoundryRecipeInput(stacks);
        boolean hadStageBlockedMatch = false;
        if (level instanceof ServerLevel serverLevel) {
            RecipeAccess access = serverLevel.recipeAccess();
            if (access instanceof RecipeManager rm) {
                for (RecipeHolder<?> holder : rm.getRecipes()) {
                    if (holder.value() instanceof MatterFoundryRecipe r && r.matches(input, level)) {
                        Identifier id = holder.id().identifier();
                        // Blocked matches are skipped rather than ending the search, so a later
                        // unblocked recipe for the same inputs can still win.
                        if (RecipeBlockBridge.isRecipeBlocked(id, ownerPlayer, level)) {
                            hadStageBlockedMatch = true;
                            continue;
                        }
                        lastFindHadStageBlockedMatch = false;
                        cachedRecipeId = id;
                        return r;
                    }
                }
            }
        }
        // Reached only when nothing usable matched. The flag tells callers whether a blocked match
        // was the reason.
        lastFindHadStageBlockedMatch = hadStageBlockedMatch;
        clearCachedRecipe();
        return null;
    }

    /** Re-check a cached recipe against current inputs and stages. */
    private boolean isCachedRecipeStillValid() {
        // Three checks in order: stages, the inputs still matching, and the recipe still existing
        // in the manager, by id or by identity. A recipe reload that removes it makes the cache
        // invalid.
        if (cachedRecipe == null || cachedRecipeId == null || level == null) {
            return false;
        }
        if (RecipeBlockBridge.isRecipeBlocked(cachedRecipeId, ownerPlayer, level)) {
            return false;
        }
        ItemStack[] stacks = new ItemStack[INPUT_SLOTS];
        for (int i = 0; i < INPUT_SLOTS; i++) {
            stacks[i] = inputSlots.getStack(i);
        }
        MatterFoundryRecipeInput input = new MatterFoundryRecipeInput(stacks);
        if (!cachedRecipe.matches(input, level)) {
            return false;
        }
        if (level instanceof ServerLevel serverLevel) {
            RecipeAccess access = serverLevel.recipeAccess();
            if (access instanceof RecipeManager rm) {
                for (RecipeHolder<?> holder : rm.getRecipes()) {
                    if (holder.id().identifier().equals(cachedRecipeId) || holder.value() == cachedRecipe) {
                        return true;
                    }
                }
                return false;
            }
        }
        // If the recipe access is not a RecipeManager, the existence check is skipped and the
        // cached recipe is kept.
        return true;
    }

    /**
     * Before each craft step: if the active recipe is blocked for the owner, clear progress and drop the cache.
     */
    private boolean ensureCachedRecipeAllowed() {
        // A missing id means there is no permitted recipe to craft. It is treated the same as a
        // blocked one: the cache and progress are cleared and the client is updated.
        if (cachedRecipeId == null || level == null) {
            clearCachedRecipe();
            recipeChecked = false;
            resetProgress();
            syncToClient();
            return false;
        }
        if (RecipeBlockBridge.isRecipeBlocked(cachedRecipeId, ownerPlayer, level)) {
            clearCachedRecipe();
            recipeChecked = false;
            resetProgress();
            syncToClient();
            return false;
        }
        return true;
    }

    /**
     * Leaves recipeChecked alone, so each caller decides whether a new search should follow.
     */
    private void clearCachedRecipe() {
        cachedRecipe = null;
        cachedRecipeId = null;
    }

    /** Owner used for recipe stage checks. */
    @Nullable
    public UUID getOwnerPlayer() {
        return ownerPlayer;
    }

    /**
     * First claimer becomes owner for stages. Already claimed: ignored.
     */
    public void tryClaimOwner(Player player) {
        if (player == null) return;
        tryClaimOwner(player.getUUID());
    }

    /**
     * As {@link #tryClaimOwner(Player)} when you only have a UUID (e.g. client-known player).
     */
    public void tryClaimOwner(@Nullable UUID uuid) {
        if (uuid == null) return;
        // The first claim wins and later claims are ignored. Apart from loading a save, nothing
        // here reassigns or clears the owner.
        if (ownerPlayer == null) {
            ownerPlayer = uuid;
            setChanged();
        }
    }

    /**
     * Tops up the local FE store from AE2 grid power each tick while the node is online, by at
     * most 1/20 of capacity. Example: capacity 100000 and stored 98000 gives a room of 2000, so
     * want is min(2000, 5000) = 2000 FE, converted to AE for the extraction and back.
     */
    private void rechargeFeFromAe() {
        if (!mainNode.isOnline()) return;
        int current = (int) Math.min(Integer.MAX_VALUE, feBuffer.getAmountAsLong());
        int capacity = (int) Math.min(Integer.MAX_VALUE, feBuffer.getCapacityAsLong());
        int room = capacity - current;
        if (room <= 0) return;

        IGrid grid = mainNode.getGrid();
        if (grid == null) return;
        IEnergyService energy = grid.getEnergyService();
        int want = Math.min(room, Math.max(1, capacity / 20));
        double aeNeeded = PowerUnit.FE.convertTo(PowerUnit.AE, want);
        // PowerMultiplier.CONFIG applies AE2's configured energy multiplier. The grid may return
        // less than asked, and only what actually arrived is added.
        double aeExtracted = energy.extractAEPower(aeNeeded, Actionable.MODULATE, PowerMultiplier.CONFIG);
        int feGot = (int) PowerUnit.AE.convertTo(PowerUnit.FE, aeExtracted);
        if (feGot > 0) {
            feBuffer.set(current + feGot);
            setChanged();
        }
    }

    /**
     * Pays an FE request from the local store first and then from the AE2 grid. It returns the FE
     * paid, or 0 when under 90% of the request was available.
     */
    private int consumeEnergy(int feAmount) {
        int currentEnergy = (int) Math.min(Integer.MAX_VALUE, feBuffer.getAmountAsLong());
        int fromBuffer = Math.min(currentEnergy, feAmount);
        if (fromBuffer > 0) {
            feBuffer.set(currentEnergy - fromBuffer);
        }
        int remaining = feAmount - fromBuffer;
        if (remaining > 0 && mainNode.isOnline()) {
            IGrid grid = mainNode.getGrid();
            if (grid != null) {
                IEnergyService energy = grid.getEnergyService();
                double aeNeeded = PowerUnit.FE.convertTo(PowerUnit.AE, remaining);
                double aeExtracted = energy.extractAEPower(aeNeeded, Actionable.MODULATE, PowerMultiplier.CONFIG);
                fromBuffer += (int) PowerUnit.AE.convertTo(PowerUnit.FE, aeExtracted);
            }
        }
        // Capped at the request because converting from AE back to FE can round up past it.
        int consumed = Math.min(fromBuffer, feAmount);
        // A draw below 90% of the request pays for no step, so it goes back into the buffer and
        // adds up there until a step can be paid; 0 is returned.
        if (consumed < feAmount * 0.9) {
            // Example: request 200, store 50, grid 100. The store drops to 0, 150 arrives, 150 <
            // 180, so the store is set to 150 (capped at capacity) and 0 is returned. Grid energy
            // drawn this way ends up stored locally.
            feBuffer.set((int) Math.min(feBuffer.getCapacityAsLong(), feBuffer.getAmountAsLong() + consumed));
            return 0;
        }
        return consumed;
    }

    /**
     * Pull matter types required by the recipe from Replication tanks on the same {@link MatterNetwork}.
     */
    private void pullMatterFromReplicationNetwork(MatterFoundryRecipe recipe) {
        // Does nothing when there is no matter network or the recipe needs no matter.
        MatterNetwork network = getReplicationNetwork();
        if (network == null || recipe.getMatter().isEmpty()) return;

        boolean changed = false;
        for (MatterFoundryRecipe.MatterCost cost : recipe.getMatter()) {
            IMatterType type = cost.resolve();
            if (type == null) continue;
            // roomFor limits each pull to what the recipe still lacks for that type, so tanks are
            // not drained beyond one craft's need.
            double room = matterBuffer.roomFor(recipe, type);
            if (room <= 0.0) continue;
            double got = extractFromNetworkTanks(network, type, room);
            if (got > 0.0) {
                matterBuffer.insert(type, got, recipe, false);
                changed = true;
            }
        }
        if (changed) {
            setChanged();
            syncToClient();
        }
    }

    /**
     * Pull matter resolved from {@link MatterFoundryRecipe.MatterCost#matterId()} from AE using
     * {@link ReplicationMatterKey} (generic AE stack), only when the Replication network did not cover all of it.
     */
    private void pullMatterFromAe(MatterFoundryRecipe recipe) {
        // Needs an online node, a grid and a storage service. If any is missing, it returns
        // without effect.
        if (!mainNode.isOnline() || recipe.getMatter().isEmpty()) {
            return;
        }
        IGrid grid = mainNode.getGrid();
        if (grid == null) {
            return;
        }
        IStorageService storage = grid.getStorageService();
        if (storage == null) {
            return;
        }

        boolean changed = false;
        MachineSource source = new MachineSource(this);
        for (MatterFoundryRecipe.MatterCost cost : recipe.getMatter()) {
            IMatterType type = cost.resolve();
            if (type == null) continue;
            double room = matterBuffer.roomFor(recipe, type);
            // AE2 amounts are whole units, so a room under 1 is skipped and larger rooms are
            // floored. Example: 2.6 requests 2.
            if (room < 1.0) continue;

            // Matter types that have no AE2 key are left to the Replication network alone.
            ReplicationMatterKey key = ReplicationMatterKey.of(type);
            if (key == null) {
                continue;
            }
            long want = (long) Math.floor(room);
            long got = storage.getInventory().extract(key, want, Actionable.MODULATE, source);
            if (got > 0) {
                matterBuffer.insert(type, got, recipe, false);
                changed = true;
            }
        }

        if (changed) {
            setChanged();
            syncToClient();
        }
    }

    /** Try to extract up to {@code max} of the requested {@link IMatterType} across Replication matter tanks. */
    private double extractFromNetworkTanks(MatterNetwork network, IMatterType type, double max) {
        double left = max;
        for (NetworkElement e : network.getMatterStacksHolders()) {
            if (left <= 0.0) break;
            // Unloaded positions are skipped, so pulling never looks up block entities in chunks
            // that are not loaded.
            if (!e.getLevel().isLoaded(e.getPos())) continue;
            // This entity is itself a tank supplier on the network, so without this check it would
            // drain its own buffer back into itself.
            if (e.getPos().equals(worldPosition)) continue; // do not pull from self
            BlockEntity be = e.getLevel().getBlockEntity(e.getPos());
            if (!(be instanceof IMatterTanksSupplier supplier)) continue;
            left -= drainTanksForType(supplier.getTanks(), type, left);
        }
        return max - left;
    }

    /**
     * Drains tanks in list order. Matter types are compared by reference, so only tanks holding
     * exactly this type instance are touched. Returns the amount actually drained.
     */
    private static double drainTanksForType(List<? extends IMatterTank> tanks, IMatterType type, double max) {
        double left = max;
        for (IMatterTank tank : tanks) {
            if (left <= 0.0) break;
            MatterStack in = tank.getMatter();
            if (in == null || in.isEmpty() || in.getMatterType() != type) continue;
            MatterStack drained = tank.drain(new MatterStack(type, left), IFluidHandler.FluidAction.EXECUTE);
            if (drained != null && !drained.isEmpty()) {
                left -= drained.getAmount();
            }
        }
        return max - left;
    }

    public FoundryMatterBuffer getMatterBuffer() {
        return matterBuffer;
    }

    /** Void all stored matter (e.g. GUI dump button). */
    public void dumpMatterBuffer() {
        if (matterBuffer.isEmpty()) {
            return;
        }
        matterBuffer.clearAll();
        if (level != null) {
            level.invalidateCapabilities(worldPosition);
        }
        setChanged();
        syncToClient();
    }

    @Nullable
    public MatterFoundryRecipe getCachedRecipe() {
        return cachedRecipe;
    }

    public IMatterHandler getMatterHandler() {
        return matterCapability;
    }

    /**
     * Only marks dirty and syncs. The recipe cache and progress are left as they are.
     */
    public void onExternalMatterInserted() {
        setChanged();
        syncToClient();
    }

    @Override
    public List<? extends IMatterTank> getTanks() {
        // Tanks are shaped by the current cached recipe, which may be null when no recipe is
        // matched.
        return matterBuffer.buildTanks(cachedRecipe);
    }

    /** Slot list for GUI: server uses current buffer vs {@link #cachedRecipe}; client uses synced requirements + buffer. */
    public List<FoundryMatterBuffer.DisplaySlot> getMatterDisplaySlots() {
        // The client has no recipe cache, so it builds the display from the requirement map sent
        // in the last update tag.
        if (level != null && level.isClientSide()) {
            return matterBuffer.buildDisplayFromRequired(clientRequiredMatter);
        }
        return matterBuffer.buildDisplay(cachedRecipe);
    }

    /**
     * Slot list for an explicit recipe (e.g. a preview) — does not use
     * {@link #cachedRecipe}. Only recipe-required matter types appear (no trailing fill).
     */
    public List<FoundryMatterBuffer.DisplaySlot> getMatterDisplaySlots(@Nullable MatterFoundryRecipe recipe) {
        if (recipe == null) {
            // With no recipe, it returns MAX_TYPES empty slots so the GUI layout keeps its shape.
            return Collections.nCopies(FoundryMatterBuffer.MAX_TYPES, new FoundryMatterBuffer.DisplaySlot(null, 0.0, 0.0));
        }
        LinkedHashMap<Identifier, Integer> required = new LinkedHashMap<>();
        for (MatterFoundryRecipe.MatterCost cost : recipe.getMatter()) {
            // Non-positive costs are left out of the preview entirely.
            if (cost.amount() <= 0) {
                continue;
            }
            required.put(cost.matterId(), cost.amount());
            if (cost.resolve() == null) {
                MatterTypeUtil.getMatterInfoById(cost.matterId());
            }
        }
        return matterBuffer.buildDisplayFromRequiredRecipeOnly(required);
    }

    /** {@code null} on client — only servers have a {@link NetworkManager}. */
    @Nullable
    private MatterNetwork getReplicationNetwork() {
        // The try block turns any failure from the network manager into null, so callers only need
        // a null check.
        if (level == null || level.isClientSide()) return null;
        try {
            NetworkManager mgr = NetworkManager.get(level);
            NetworkElement el = mgr.getElement(worldPosition);
            if (el == null) return null;
            if (!(el.getNetwork() instanceof MatterNetwork mn)) return null;
            return mn;
        } catch (Exception e) {
            if (Config.matterFoundryLogging) {
                LOGGER.warn("Matter Foundry at {} failed to get MatterNetwork", worldPosition, e);
            }
            return null;
        }
    }

    /**
     * For each counted ingredient, takes items from input slots in order 0 to 4 until the count is
     * met. Example: a count of 3 with 2 in slot 0 and 5 in slot 2 empties slot 0 and leaves 4 in
     * slot 2.
     */
    private void consumeInputs(MatterFoundryRecipe recipe) {
        for (MatterFoundryRecipe.CountedIngredient required : recipe.getInputs()) {
            int needed = required.count();
            for (int i = 0; i < INPUT_SLOTS && needed > 0; i++) {
                ItemStack slot = inputSlots.getStack(i);
                if (slot.isEmpty() || !required.ingredient().test(slot)) continue;
                int take = Math.min(needed, slot.getCount());
                inputSlots.shrinkStack(i, take);
                needed -= take;
            }
        }
    }

    /**
     * Total FE / FE per tick = base ticks; speed upgrades shorten that.
     */
    private int calculateMaxProgress(int totalEnergy) {
        int fePerTick = Math.max(1, Config.matterFoundryEnergyPerTick);
        int baseTicks = Math.max(1, totalEnergy / fePerTick);
        double mult = getSpeedMultiplier();
        return Math.max(1, (int) Math.round(baseTicks / mult));
    }

    private double getSpeedMultiplier() {
        // Zero cards, and any count outside 1 to 5, fall to the default of 1.0.
        return switch (upgrades.getInstalledUpgrades(AEItems.SPEED_CARD)) {
            case 1 -> 1.3;
            case 2 -> 1.7;
            case 3 -> 2.0;
            case 4 -> 2.5;
            case 5 -> 5.0;
            default -> 1.0;
        };
    }

    /**
     * Matching the speed multiplier makes each step cost more in proportion to how much the step
     * count shrinks.
     */
    private double getSpeedEnergyMultiplier() {
        return getSpeedMultiplier();
    }

    public boolean isWorking() {
        // Both must be positive. A craft that has started but has not yet paid its first step does
        // not count as working.
        return progress > 0 && maxProgress > 0;
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public ResourceHandler<ItemResource> getInputSlots() {
        return inputSlots;
    }

    public ResourceHandler<ItemResource> getOutputSlot() {
        return outputSlot;
    }

    /**
     * Pipe / hopper automation: {@link Direction#DOWN} → output only; {@code null} → all slots;
     * any other side → inputs only.
     */
    public ResourceHandler<ItemResource> getAutomationItemHandler(@Nullable Direction side) {
        // The bottom face is output only, a null side gets the combined view, and every other face
        // gets inputs only.
        if (side == Direction.DOWN) {
            return automationOutput;
        }
        if (side == null) {
            return automationCombined;
        }
        return automationInputs;
    }

    /**
     * Progress is not reset here. If the same recipe is found again with maxProgress still set,
     * advanceCraft continues from where it was.
     */
    private void onInputContentsChanged() {
        clearCachedRecipe();
        recipeChecked = false;
        setChanged();
        // Recipe may have changed; refresh capabilities
        if (level != null) {
            level.invalidateCapabilities(worldPosition);
        }
        syncToClient();
    }

    public FoundryItemHandler getInputHandler() {
        return inputSlots;
    }

    public FoundryItemHandler getOutputHandler() {
        return outputSlot;
    }

    /** AE2-style view of the item slots. */
    public FoundrySlotInventory getInputInventory() {
        return inputInventory;
    }

    public FoundrySlotInventory getOutputInventory() {
        return outputInventory;
    }

    /** Local FE buffer contents, capped to int range. */
    public int getFeStored() {
        // Capped to the int range because the handler reports a long.
        return (int) Math.min(Integer.MAX_VALUE, feBuffer.getAmountAsLong());
    }

    public int getFeCapacity() {
        return (int) Math.min(Integer.MAX_VALUE, feBuffer.getCapacityAsLong());
    }

    public EnergyHandler getFeBuffer() {
        return feBuffer;
    }

    /**
     * Zeroing maxProgress is the marker advanceCraft reads to start the next craft fresh.
     */
    private void resetProgress() {
        progress = 0;
        maxProgress = 0;
        totalEnergyCost = 0;
        energySpent = 0;
    }

    @Override
    public void clearRemoved() {
        // Node creation waits for AE2's first-tick callback, when the level and position are
        // ready.
        super.clearRemoved();
        GridHelper.onFirstTick(this, MatterFoundryBlockEntity::onReady);
    }

    private void onReady() {
        // Server only. It creates the AE2 node and registers with the Replication network once the
        // block is in the world.
        if (level == null || level.isClientSide()) return;
        mainNode.create(level, worldPosition);
        joinReplicationNetwork();
    }

    /**
     * Re-joins the Replication network if needed; does nothing on the client.
     */
    public void requestNetworkRescan() {
        joinReplicationNetwork();
    }

    /**
     * Registers this position with the Replication network manager, or re-registers it when
     * needsNetworkRemerge finds it detached or split from a loaded neighbour's network.
     */
    private void joinReplicationNetwork() {
        if (level == null || level.isClientSide()) return;
        try {
            NetworkManager mgr = NetworkManager.get(level);
            NetworkElement existing = mgr.getElement(worldPosition);
            // Re-merging is rate-limited to once per 40 ticks. Example: joined at tick 1000, the
            // 20-tick call at 1020 cannot re-merge, but the one at 1040 can.
            boolean canRemerge = level.getGameTime() - lastNetworkJoinGameTime >= 40;
            if (existing != null && canRemerge && needsNetworkRemerge(mgr, existing)) {
                mgr.removeElement(worldPosition);
                existing = null;
            }
            if (existing != null) return;
            // Connections toward unloaded neighbours are refused, so linking up never reaches into
            // chunks that are not loaded.
            mgr.addElement(new DefaultMatterNetworkElement(level, worldPosition) {
                @Override
                public boolean canConnectFrom(Direction direction) {
                    if (level != null && !level.isLoaded(MatterFoundryBlockEntity.this.worldPosition.relative(direction))) {
                        return false;
                    }
                    return super.canConnectFrom(direction);
                }
            });
            // Updated only when an element is actually added, so the 40-tick gate counts from the
            // last real join.
            lastNetworkJoinGameTime = level.getGameTime();
            if (Config.matterFoundryLogging) {
                LOGGER.info("Matter Foundry at {} joined Replication network", worldPosition);
            }
        } catch (Exception e) {
            if (Config.matterFoundryLogging) {
                LOGGER.warn("Matter Foundry at {} failed to join Replication network", worldPosition, e);
            }
        }
    }

    /**
     * True when this element has no matter network, is missing from it, or a loaded neighbour
     * belongs to a different network.
     */
    private boolean needsNetworkRemerge(NetworkManager mgr, NetworkElement existing) {
        // Called only from joinReplicationNetwork after its level null check, which is why level
        // is used unchecked here.
        if (existing.getNetwork() == null) {
            return true;
        }
        if (!(existing.getNetwork() instanceof MatterNetwork mn)) {
            return true;
        }
        if (!mn.getMatterStacksHolders().contains(existing)) {
            return true;
        }
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = worldPosition.relative(direction);
            if (!level.isLoaded(neighbor)) {
                continue;
            }
            NetworkElement other = mgr.getElement(neighbor);
            // A loaded neighbour on a different network means the two should be one network, so
            // this element is removed and added again to merge them.
            if (other != null && other.getNetwork() != null && other.getNetwork() != existing.getNetwork()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setRemoved() {
        // The AE2 node is always destroyed. Leaving the Replication network is skipped when
        // removal comes from a chunk unload.
        super.setRemoved();
        mainNode.destroy();
        leaveReplicationNetwork();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        unloaded = true;
    }

    private void leaveReplicationNetwork() {
        if (level == null || level.isClientSide()) return;
        // On chunk unload the element stays registered with the manager, so reloading the chunk
        // finds it still there.
        if (unloaded) return;
        try {
            NetworkManager mgr = NetworkManager.get(level);
            NetworkElement el = mgr.getElement(worldPosition);
            if (el != null) {
                // Removes the element from the manager and from its network, and ignores any
                // failure.
                mgr.removeElement(worldPosition);
                if (el.getNetwork() instanceof MatterNetwork mn) {
                    mn.removeElement(el);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void openGui(Player player) {
        // Server players only. On the client the call does nothing.
        if (player instanceof ServerPlayer serverPlayer) {
            MenuOpener.open(MatterFoundryMenu.TYPE, serverPlayer, MenuLocators.forBlockEntity(this));
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Drops inputs, output and upgrade cards at the block position. The matter buffer and
        // stored FE are not dropped.
        if (level != null && !level.isClientSide()) {
            List<ItemStack> drops = new ArrayList<>();
            addDrops(drops);
            for (ItemStack drop : drops) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), drop);
            }
        }
        super.preRemoveSideEffects(pos, state);
    }

    /**
     * Copies every non-empty stack into drops and then empties the slots. A second call therefore
     * adds nothing, which prevents duplicate drops.
     */
    public void addDrops(List<ItemStack> drops) {
        for (int i = 0; i < inputSlots.size(); i++) {
            var s = inputSlots.getStack(i);
            if (!s.isEmpty()) {
                drops.add(s.copy());
            }
        }
        for (int i = 0; i < outputSlot.size(); i++) {
            var s = outputSlot.getStack(i);
            if (!s.isEmpty()) {
                drops.add(s.copy());
            }
        }
        for (var stack : upgrades) {
            if (!stack.isEmpty()) {
                drops.add(stack.copy());
            }
        }

        for (int i = 0; i < inputSlots.size(); i++) {
            // Each cleared input slot fires the input callback, so the recipe cache is dropped as
            // part of removal.
            inputSlots.setStack(i, ItemStack.EMPTY);
        }
        for (int i = 0; i < outputSlot.size(); i++) {
            outputSlot.setStack(i, ItemStack.EMPTY);
        }
        upgrades.clear();
    }

    public void saveChanges() {
        setChanged();
    }

    private void onConfigChanged(IConfigManager manager, Setting<?> setting) {
        saveChanges();
    }

    private boolean hasAutoExportWork() {
        // Export only happens when the output holds something and AUTO_EXPORT is YES.
        return !outputInventory.getStackInSlot(0).isEmpty() && configManager.getSetting(Settings.AUTO_EXPORT) == YesNo.YES;
    }

    /**
     * Tries neighbours in Direction.values() order and offers up to 64 output items to each.
     * Whatever the target rejects goes back into slot 0. It stops at the first side that took
     * anything and returns true in that case.
     */
    private boolean pushOutResult() {
        if (hasAutoExportWork() && level != null) {
            for (Direction dir : Direction.values()) {
                ItemTransfer target = InternalInventory.wrapExternal(level, worldPosition.relative(dir), dir.getOpposite());
                if (target != null) {
                    int startItems = outputInventory.getStackInSlot(0).getCount();
                    if (startItems <= 0) {
                        return false;
                    }
                    outputInventory.insertItem(0, target.addItems(outputInventory.extractItem(0, 64, false)), false);
                    if (outputInventory.getStackInSlot(0).getCount() != startItems) {
                        setChanged();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }

    public IConfigManager getConfigManager() {
        return configManager;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    public void setPriority(int newValue) {
        priority = newValue;
        setChanged();
    }

    public ItemStack getMainMenuIcon() {
        return ModBlocks.MATTER_FOUNDRY.get().asItem().getDefaultInstance();
    }

    public void returnToMainMenu(Player player, ISubMenu subMenu) {
        if (player instanceof ServerPlayer serverPlayer) {
            MenuOpener.open(MatterFoundryMenu.TYPE, serverPlayer, MenuLocators.forBlockEntity(this), true);
        }
    }

    @Override
    @Nullable
    public IGridNode getGridNode(Direction dir) {
        return mainNode.getNode();
    }

    public AECableType getCableConnectionType(Direction dir) {
        return AECableType.SMART;
    }

    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    @Nullable
    public IGridNode getActionableNode() {
        return mainNode.getNode();
    }

    /**
     * Resetting the hash guarantees that the next syncMatterDisplayToClient also sends, even if
     * nothing changed since this send.
     */
    private void syncToClient() {
        if (level instanceof ServerLevel serverLevel) {
            lastMatterDisplaySyncHash = Integer.MIN_VALUE;
            sendMatterUpdatePacket(serverLevel);
        }
    }

    /** Re-send sync packet when matter buffer or target recipe changed. */
    public void syncMatterDisplayToClient() {
        if (level instanceof ServerLevel serverLevel) {
            // Compares the identity of the cached recipe and the buffer's hash with the last send,
            // and skips the packet when both are unchanged.
            int hash = Objects.hash(
                    cachedRecipe == null ? 0 : System.identityHashCode(cachedRecipe),
                    matterBuffer.displaySyncHash());
            if (hash == lastMatterDisplaySyncHash) {
                return;
            }
            lastMatterDisplaySyncHash = hash;
            sendMatterUpdatePacket(serverLevel);
        }
    }

    /**
     * The packet carries getUpdateTag. It is sent to every player the chunk map lists for this
     * chunk, not only to players at the chunk edge.
     */
    private void sendMatterUpdatePacket(ServerLevel serverLevel) {
        var packet = ClientboundBlockEntityDataPacket.create(this);
        if (packet == null) {
            return;
        }
        for (ServerPlayer player : serverLevel.getChunkSource().chunkMap.getPlayers(ChunkPos.containing(worldPosition), false)) {
            player.connection.send(packet);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        mainNode.serialize(output);
        upgrades.writeToNBT(output, "upgrades");
        configManager.writeToNBT(output);
        output.putInt("progress", progress);
        output.putInt("maxProgress", maxProgress);
        output.putInt("totalEnergyCost", totalEnergyCost);
        output.putInt("energySpent", energySpent);
        output.putBoolean("active", active);
        output.putInt("priority", priority);
        inputSlots.serialize(output.child("inputSlots"));
        outputSlot.serialize(output.child("outputSlot"));
        feBuffer.serialize(output.child("feBuffer"));
        matterBuffer.save(output);
        if (ownerPlayer != null) {
            output.store("ownerPlayer", UUIDUtil.CODEC, ownerPlayer);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        mainNode.deserialize(input);
        upgrades.readFromNBT(input, "upgrades");
        configManager.readFromNBT(input);
        progress = input.getIntOr("progress", 0);
        maxProgress = input.getIntOr("maxProgress", 0);
        totalEnergyCost = input.getIntOr("totalEnergyCost", 0);
        energySpent = input.getIntOr("energySpent", 0);
        active = input.getBooleanOr("active", false);
        priority = input.getIntOr("priority", 0);
        inputSlots.deserialize(input.childOrEmpty("inputSlots"));
        outputSlot.deserialize(input.childOrEmpty("outputSlot"));
        feBuffer.deserialize(input.childOrEmpty("feBuffer"));
        matterBuffer.load(input);
        // A missing owner key loads as null, so the next claim can set a new owner.
        ownerPlayer = input.read("ownerPlayer", UUIDUtil.CODEC).orElse(null);
    }

    /**
     * The client subset: progress, active, the matter buffer and the cached recipe's matter list.
     * The list is written empty when no recipe is cached.
     */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        try (ProblemReporter.ScopedCollector reporter = new ProblemReporter.ScopedCollector(problemPath(), LOGGER)) {
            TagValueOutput output = TagValueOutput.createWithContext(reporter, registries);
            output.putInt("progress", progress);
            output.putInt("maxProgress", maxProgress);
            output.putBoolean("active", active);
            matterBuffer.save(output);
            ValueOutput.ValueOutputList req = output.childrenList("matterRequired");
            if (cachedRecipe != null) {
                for (MatterFoundryRecipe.MatterCost cost : cachedRecipe.getMatter()) {
                    ValueOutput child = req.addChild();
                    child.store("id", Identifier.CODEC, cost.matterId());
                    child.putInt("amount", cost.amount());
                }
            }
            return output.buildResult();
        }
    }

    /**
     * The requirement map is cleared before it is refilled, so losing the recipe on the server
     * empties the client's display. Entries with no id or an amount of 0 or less are skipped.
     */
    public void handleUpdateTag(ValueInput input) {
        progress = input.getIntOr("progress", 0);
        maxProgress = input.getIntOr("maxProgress", 0);
        active = input.getBooleanOr("active", false);
        matterBuffer.load(input);
        clientRequiredMatter.clear();
        input.childrenList("matterRequired")
                .ifPresent(
                children -> {
                    for (ValueInput child : children) {
                        Identifier id = child.read("id", Identifier.CODEC).orElse(null);
                        int amount = child.getIntOr("amount", 0);
                        if (id != null && amount > 0) {
                            clientRequiredMatter.put(id, amount);
                        }
                    }
                });
    }

    /** The data packet carries the update tag, so it is read the same way. */
    @Override
    public void onDataPacket(Connection net, ValueInput input) {
        handleUpdateTag(input);
    }

    /** Client: recipe matter requirements from last block sync (used with {@link FoundryMatterBuffer#buildDisplayFromRequired}). */
    public Map<Identifier, Integer> getClientRequiredMatter() {
        // Returns the live map, not a copy.
        return clientRequiredMatter;
    }

    @Override
    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // Built from getUpdateTag, and read on arrival by onDataPacket.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Exposes the stored stacks directly. getStack returns the stored instance, so changing it in
     * place skips onContentsChanged.
     */
    public static class FoundryItemHandler extends ItemStacksResourceHandler {
        public FoundryItemHandler(int size) {
            super(size);
        }

        public ItemStack getStack(int index) {
            return stacks.get(index);
        }

        public void setStack(int index, ItemStack stack) {
            // Stores a copy, and EMPTY for empty input, then fires the callback with the old
            // stack.
            var old = stacks.set(index, stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
            onContentsChanged(index, old);
        }

        /**
         * A count that reaches 0 or less goes through setStack with EMPTY. Otherwise the count
         * changes in place and the stack passed as previous contents is the already-shrunk
         * instance. An empty slot is left untouched.
         */
        public void shrinkStack(int index, int count) {
            var current = stacks.get(index);
            if (!current.isEmpty()) {
                int newCount = current.getCount() - count;
                if (newCount <= 0) {
                    setStack(index, ItemStack.EMPTY);
                } else {
                    current.setCount(newCount);
                    onContentsChanged(index, current);
                }
            }
        }
    }
}
