/*
 * Implements a tiered matter storage cell. Byte capacity, per-type byte cost and idle drain are
 * fixed for each instance at construction, while the type limit is read from the config on every
 * call. Its config inventory accepts only matter keys, and it has three upgrade slots held on the
 * stack. Fuzzy mode is stored as a data component on the stack. Tooltips and the tooltip image go
 * through the shared matter cell handler. Using the cell in the air or on a block, server side
 * only, runs one disassembly routine that turns an empty held cell into its recipe results plus
 * its installed upgrades.
 */
package net.galtatec.repae2bridge.item;

import appeng.api.config.FuzzyMode;
import appeng.api.ids.AEComponents;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.CellState;
import appeng.api.storage.cells.ICellWorkbenchItem;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.core.localization.PlayerMessages;
import appeng.hooks.AEToolItem;
import appeng.items.AEBaseItem;
import appeng.items.contents.CellConfig;
import appeng.recipes.game.StorageCellDisassemblyRecipe;
import appeng.util.ConfigInventory;
import appeng.util.InteractionUtil;
import appeng.util.Platform;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterType;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.galtatec.repae2bridge.Config;
import net.galtatec.repae2bridge.ae2.MatterKeyType;
import net.galtatec.repae2bridge.ae2.cells.MatterCellHandler;

/**
 * Matter storage cell: configured for matter keys only, with 3 upgrade slots. The type cap comes from the config.
 * An empty cell can be disassembled in-world (alternate use) into its AE2 disassembly recipe results and upgrades.
 */
public class MatterStorageCell extends AEBaseItem implements ICellWorkbenchItem, AEToolItem {

    /**
     * Per-tier values supplied at registration; the stack argument of the getters below does not
     * affect what they return.
     */
    private final double idleDrain;
    private final int exactBytes;       // bytes diretti
    private final int bytesPerType;     // bytes per tipo

    public MatterStorageCell(Item.Properties properties, double idleDrain, int exactBytes, int bytesPerType) {
        super(properties);
        this.idleDrain = idleDrain;
        this.exactBytes = exactBytes;
        this.bytesPerType = bytesPerType;
    }

    public int getBytes(ItemStack cellItem) {
        return exactBytes;
    }

    public int getBytesPerType(ItemStack cellItem) {
        return bytesPerType;
    }

    public double getIdleDrain() {
        return idleDrain;
    }

    /**
     * Maps the configured value: 0 means one type per registered matter type, any negative value
     * becomes 1, and a positive value is used as is. For example, a config of 5 gives 5, and a
     * config of -3 gives 1.
     */
    public int getTotalTypes(ItemStack cellItem) {
        var types = Config.matterCellMaxTypes;
        if (types == 0) {
            return countRegisteredMatterTypes();
        }
        if (types < 0) {
            return 1;
        }
        return types;
    }

    /**
     * Counts registered matter types. Returns 1 if registry unavailable or empty.
     */
    private static int countRegisteredMatterTypes() {
        Registry<IMatterType> registry = ReplicationRegistry.MATTER_TYPES_REGISTRY;
        if (registry == null) {
            return 1;
        }
        // Null entries and MatterType.EMPTY are skipped, so only real matter types count; Math.max
        // then keeps the result at least 1 even when nothing else is registered.
        int count = 0;
        for (IMatterType matterType : registry) {
            if (matterType != null && !matterType.equals(MatterType.EMPTY)) {
                count++;
            }
        }
        return Math.max(1, count);
    }

    @Override
    public IUpgradeInventory getUpgrades(ItemStack stack) {
        // Three slots backed by the stack; disassembleDrive calls this again to hand the installed
        // upgrades back to the player.
        return UpgradeInventories.forItem(stack, 3);
    }

    @Override
    public ConfigInventory getConfigInventory(ItemStack stack) {
        // Restricting the key types to MatterKeyType means only matter keys can be placed in the
        // partition config.
        return CellConfig.create(Set.of(MatterKeyType.INSTANCE), stack);
    }

    @Override
    public FuzzyMode getFuzzyMode(ItemStack stack) {
        // A stack that has never had a mode set reports IGNORE_ALL.
        return stack.getOrDefault(AEComponents.STORAGE_CELL_FUZZY_MODE, FuzzyMode.IGNORE_ALL);
    }

    @Override
    public void setFuzzyMode(ItemStack stack, FuzzyMode fzMode) {
        stack.set(AEComponents.STORAGE_CELL_FUZZY_MODE, fzMode);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay,
            java.util.function.Consumer<Component> lines, net.minecraft.world.item.TooltipFlag tooltipFlags) {
        // Cell details are added only when running on the client; otherwise the tooltip gets no
        // lines.
        if (Platform.isClient()) {
            MatterCellHandler.INSTANCE.addCellInformationToTooltip(stack, lines);
        }
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return MatterCellHandler.INSTANCE.getTooltipImage(stack);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Disassembly is attempted only on the server, but SUCCESS is returned on both sides
        // whether or not it happened.
        if (level instanceof ServerLevel serverLevel) {
            disassembleDrive(player.getItemInHand(hand), serverLevel, player);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Disassembles this cell in alternate use mode, only when it is the selected item and empty.
     * The results of the disassembly recipe and the installed upgrades go back into the player's inventory.
     */
    private boolean disassembleDrive(ItemStack stack, ServerLevel level, Player player) {
        // Each failed check returns false, which makes onItemUseFirst fall through to PASS.
        if (!InteractionUtil.isInAlternateUseMode(player)) {
            return false;
        }
        var disassembledStacks = StorageCellDisassemblyRecipe.getDisassemblyResult(level, stack.getItem());
        if (disassembledStacks.isEmpty()) {
            return false;
        }
        var playerInventory = player.getInventory();
        // Reference comparison: the given stack must be the very object in the selected slot,
        // because that slot is what gets cleared below.
        if (playerInventory.getSelectedItem() != stack) {
            return false;
        }
        // A null cell inventory counts as empty; any stored stack blocks disassembly with an
        // overlay message instead.
        var inv = StorageCells.getCellInventory(stack, null);
        if (inv != null && !inv.getAvailableStacks().isEmpty()) {
            player.sendOverlayMessage(PlayerMessages.OnlyEmptyCellsCanBeDisassembled.text());
            return false;
        }
        // The cell leaves the slot before the results are given out, and each recipe result is
        // copied before it is placed.
        playerInventory.setItem(playerInventory.getSelectedSlot(), ItemStack.EMPTY);
        for (var disassembledStack : disassembledStacks) {
            playerInventory.placeItemBackInInventory(disassembledStack.copy());
        }
        // The upgrades are read from the removed stack object, which still holds them after its
        // slot was set to EMPTY.
        getUpgrades(stack).forEach(playerInventory::placeItemBackInInventory);
        return true;
    }

    /**
     * Tries to disassemble the cell when it is used on a block.
     */
    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        // SUCCESS only when disassembly actually happened; otherwise PASS, including on the
        // client.
        if (context.getLevel() instanceof ServerLevel level) {
            if (disassembleDrive(stack, level, context.getPlayer())) {
                return InteractionResult.SUCCESS;
            }
        }
        return InteractionResult.PASS;
    }

    public static int getLedColor(ItemStack stack, int tintIndex) {
        // Only tint layer 3 shows cell state, and a stack without a cell inventory shows the EMPTY
        // colour. Every other layer gets white (0xFFFFFF), which leaves its texture colour
        // unchanged.
        if (tintIndex == 3) {
            var cellInv = StorageCells.getCellInventory(stack, null);
            CellState cellStatus = cellInv != null
                    ? cellInv.getStatus()
                    : CellState.EMPTY;

            return cellStatus.getStateColor();
        }

        return 0xFFFFFF;
    }
}
