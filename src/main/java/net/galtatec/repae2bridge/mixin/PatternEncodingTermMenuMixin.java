/*
 * Adds a matter encoding mode to AE2's pattern encoding terminal menu, shown on the stonecutting
 * tab with the input slot's amount visible. The mode flag goes from server to client through
 * GuiSync. The client sends toggle, encode and output-order requests to the server as registered
 * client actions. Encoding builds a processing pattern from encoded input slot 0 and an ordered
 * list of output IDs. That list is kept per input item and reset when the input item changes. The
 * encoding logic holds the persisted flag, so a reopened menu restores the mode.
 */
package net.galtatec.repae2bridge.mixin;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import appeng.crafting.pattern.AEProcessingPattern;
import appeng.helpers.IPatternTerminalMenuHost;
import appeng.menu.AEBaseMenu;
import appeng.menu.guisync.GuiSync;
import appeng.menu.me.items.PatternEncodingTermMenu;
import appeng.menu.slot.FakeSlot;
import appeng.menu.slot.RestrictedInputSlot;
import appeng.parts.encoding.EncodingMode;
import appeng.parts.encoding.PatternEncodingLogic;
import appeng.util.ConfigInventory;

import it.unimi.dsi.fastutil.shorts.ShortSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.galtatec.repae2bridge.ae2.encoding.MatterEncodingHelper;
import net.galtatec.repae2bridge.ae2.encoding.MatterEncodingLogicAccess;
import net.galtatec.repae2bridge.menu.MatterEncodingMenuAccess;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds matter pattern encoding to AE2's pattern encoding terminal menu.
 */
@Mixin(value = PatternEncodingTermMenu.class, remap = false)
public abstract class PatternEncodingTermMenuMixin extends AEBaseMenu implements MatterEncodingMenuAccess {

    /**
     * The client sends these names and the constructor registers handlers under them, so both
     * sides must use the same strings.
     */
    @Unique
    private static final String REPAE2_SET_MATTER_MODE = "repAe2Bridge$setMatterMode";

    @Unique
    private static final String REPAE2_ENCODE_MATTER = "repAe2Bridge$encodeMatter";

    @Unique
    private static final String REPAE2_SYNC_MATTER_ORDER = "repAe2Bridge$syncMatterOrder";

    @Shadow
    @Final
    private PatternEncodingLogic encodingLogic;

    @Shadow
    @Final
    private ConfigInventory encodedInputsInv;

    @Shadow
    @Final
    private RestrictedInputSlot blankPatternSlot;

    @Shadow
    @Final
    private RestrictedInputSlot encodedPatternSlot;

    @Shadow
    @Final
    private FakeSlot stonecuttingInputSlot;

    @Shadow
    public EncodingMode mode;

    /**
     * GuiSync carries this from server to client only, which is why the client paths also send
     * REPAE2_SET_MATTER_MODE.
     */
    @Unique
    @GuiSync(220)
    public boolean repAe2Bridge$matterMode;

    @Unique
    private boolean repAe2Bridge$suppressMatterClear;

    /**
     * The preferred output order as IDs. repAe2Bridge$lastMatterInputKey records which input item
     * this order belongs to.
     */
    @Unique
    private final List<Identifier> repAe2Bridge$matterOutputOrder = new ArrayList<>();

    @Unique
    @Nullable
    private AEKey repAe2Bridge$lastMatterInputKey;

    public PatternEncodingTermMenuMixin(MenuType<?> menuType, int id, Inventory playerInventory, Object host) {
        super(menuType, id, playerInventory, host);
    }

    @Shadow
    public abstract void setMode(EncodingMode newMode);

    @Inject(
            method = "<init>(Lnet/minecraft/world/inventory/MenuType;ILnet/minecraft/world/entity/player/Inventory;Lappeng/helpers/IPatternTerminalMenuHost;Z)V",
            at = @At("RETURN"))
    private void repAe2Bridge$registerMatterActions(MenuType<?> menuType, int id, Inventory inv,
            IPatternTerminalMenuHost host, boolean bindInventory, CallbackInfo ci) {
        registerClientAction(REPAE2_SET_MATTER_MODE, Boolean.class, this::repAe2Bridge$setMatterModeServer);
        registerClientAction(REPAE2_ENCODE_MATTER, this::repAe2Bridge$encodeMatterServer);
        // The order is sent as a plain ArrayList, so it is cast back to a list of ID strings here.
        registerClientAction(REPAE2_SYNC_MATTER_ORDER, ArrayList.class, raw -> {
            @SuppressWarnings("unchecked")
            List<String> ids = (List<String>) raw;
            this.repAe2Bridge$syncMatterOrderServer(ids);
        });

        // Restores the mode from the logic's persisted flag when the menu opens, so after a reload
        // the terminal reopens on the stonecutting tab with amounts shown.
        if (this.encodingLogic instanceof MatterEncodingLogicAccess logicAccess && logicAccess.repAe2Bridge$isMatterEncoding()) {
            this.mode = EncodingMode.STONECUTTING;
            this.repAe2Bridge$matterMode = true;
            this.repAe2Bridge$applyMatterInputAmountVisibility(true);
        }
    }

    @Inject(method = "setMode", at = @At("HEAD"))
    private void repAe2Bridge$clearMatterModeOnAe2Mode(EncodingMode newMode, CallbackInfo ci) {
        // Any AE2 tab change turns matter mode off, unless the mode is already off or the clear is
        // suppressed.
        if (!this.repAe2Bridge$matterMode || this.repAe2Bridge$suppressMatterClear) {
            return;
        }
        this.repAe2Bridge$matterMode = false;
        this.repAe2Bridge$applyMatterInputAmountVisibility(false);
        // The client asks the server to drop the mode. On the server the persisted flag is cleared
        // directly, which also calls saveChanges.
        if (this.isClientSide()) {
            this.sendClientAction(REPAE2_SET_MATTER_MODE, false);
        } else if (this.encodingLogic instanceof MatterEncodingLogicAccess logicAccess) {
            logicAccess.repAe2Bridge$setMatterEncoding(false);
        }
    }

    @Inject(method = "onServerDataSync", at = @At("RETURN"))
    private void repAe2Bridge$onMatterModeSynced(ShortSet updatedFields, CallbackInfo ci) {
        // Reapplies amount visibility after every server sync while matter mode is on.
        if (this.repAe2Bridge$matterMode) {
            this.repAe2Bridge$applyMatterInputAmountVisibility(true);
        }
    }

    @Inject(method = "encode", at = @At("HEAD"), cancellable = true)
    private void repAe2Bridge$encodeMatterPattern(CallbackInfo ci) {
        if (!this.repAe2Bridge$matterMode) {
            return;
        }
        // The preview call refreshes the stored order first. The order is sent before the encode
        // action, so it is in place when the server encodes.
        if (this.isClientSide()) {
            // Send the current output order so the server encodes the order the user sees.
            this.repAe2Bridge$getMatterPreviewOutputs();
            this.sendClientAction(REPAE2_SYNC_MATTER_ORDER, this.repAe2Bridge$orderAsStrings());
            this.sendClientAction(REPAE2_ENCODE_MATTER);
        } else {
            this.repAe2Bridge$encodeMatterServer();
        }
        // In matter mode, AE2's normal encode is skipped on both sides.
        ci.cancel();
    }

    @Inject(method = "canModifyAmountForSlot", at = @At("HEAD"), cancellable = true)
    private void repAe2Bridge$matterInputAmount(Slot slot, CallbackInfoReturnable<Boolean> cir) {
        // The input amount becomes editable only in matter mode, and only while the stonecutting
        // input slot holds something.
        if (this.repAe2Bridge$matterMode && slot == this.stonecuttingInputSlot && slot.hasItem()) {
            cir.setReturnValue(true);
        }
    }

    @Override
    public boolean repAe2Bridge$isMatterMode() {
        return this.repAe2Bridge$matterMode;
    }

    @Override
    public void repAe2Bridge$setMatterMode(boolean enabled) {
        // The client updates its local state at once for the screen and asks the server to do the
        // same. Enabling also switches to the stonecutting tab; disabling leaves the tab as it is.
        if (this.isClientSide()) {
            if (enabled) {
                this.sendClientAction(REPAE2_SET_MATTER_MODE, true);
                this.repAe2Bridge$matterMode = true;
                this.mode = EncodingMode.STONECUTTING;
                this.repAe2Bridge$applyMatterInputAmountVisibility(true);
            } else {
                this.sendClientAction(REPAE2_SET_MATTER_MODE, false);
                this.repAe2Bridge$matterMode = false;
                this.repAe2Bridge$applyMatterInputAmountVisibility(false);
            }
        } else {
            this.repAe2Bridge$setMatterModeServer(enabled);
        }
    }

    @Unique
    private void repAe2Bridge$setMatterModeServer(boolean enabled) {
        if (this.encodingLogic instanceof MatterEncodingLogicAccess logicAccess) {
            logicAccess.repAe2Bridge$setAllowStackedInputs(enabled);
            logicAccess.repAe2Bridge$setMatterEncoding(enabled);
        }

        if (enabled) {
            this.mode = EncodingMode.STONECUTTING;
            // The menu field is assigned directly rather than through the menu's setMode, so the
            // setMode hook does not clear matter mode again.
            this.encodingLogic.setMode(EncodingMode.STONECUTTING);
            this.repAe2Bridge$matterMode = true;
            this.stonecuttingInputSlot.setHideAmount(false);
            this.repAe2Bridge$restoreMatterInputAmount();
        } else {
            this.repAe2Bridge$matterMode = false;
            this.stonecuttingInputSlot.setHideAmount(true);
        }
    }

    /**
     * Copies the first item input with a positive amount from a processing pattern in the encoded
     * slot into encoded input slot 0. For example, a pattern taking 16 of an item puts a stack of
     * 16 back there. Non-patterns, other pattern kinds and patterns without item inputs leave the
     * slot untouched, and an equal stack is not rewritten.
     */
    @Unique
    private void repAe2Bridge$restoreMatterInputAmount() {
        ItemStack encoded = this.encodedPatternSlot.getItem();
        if (!PatternDetailsHelper.isEncodedPattern(encoded)) {
            return;
        }

        IPatternDetails details = PatternDetailsHelper.decodePattern(encoded, this.getPlayer().level());
        if (!(details instanceof AEProcessingPattern processing)) {
            return;
        }

        List<GenericStack> sparse = processing.getSparseInputs();
        if (sparse == null || sparse.isEmpty()) {
            return;
        }

        GenericStack patternInput = null;
        for (GenericStack stack : sparse) {
            if (stack != null && stack.what() instanceof AEItemKey && stack.amount() > 0) {
                patternInput = stack;
                break;
            }
        }
        if (patternInput == null) {
            return;
        }

        GenericStack current = this.encodedInputsInv.getStack(0);
        if (current == null || !current.what().equals(patternInput.what()) || current.amount() != patternInput.amount()) {
            this.encodedInputsInv.setStack(0, patternInput);
        }
    }

    @Unique
    private void repAe2Bridge$applyMatterInputAmountVisibility(boolean showAmount) {
        // FakeSlot#setHideAmount(true) suppresses the count label; in matter mode the input count is shown.
        this.stonecuttingInputSlot.setHideAmount(!showAmount);
        // The stacked-input permission follows the same flag, so the logic's fixCraftingRecipes
        // skip matches what the slot shows.
        if (this.encodingLogic instanceof MatterEncodingLogicAccess logicAccess) {
            logicAccess.repAe2Bridge$setAllowStackedInputs(showAmount);
        }
    }

    /**
     * Server-side encode: builds the pattern from slot 0 and the stored order, then places it in
     * the encoded slot. It refuses if that slot holds anything other than a pattern or a blank
     * pattern. An existing pattern is overwritten without using a blank. An empty slot costs one
     * blank from the blank slot, and with no blank nothing is encoded.
     */
    @Unique
    private void repAe2Bridge$encodeMatterServer() {
        GenericStack input = this.encodedInputsInv.getStack(0);
        if (input == null) {
            return;
        }

        // Drop the stored output order if the input item changed.
        this.repAe2Bridge$syncOrderForInput(input);

        ItemStack encoded = MatterEncodingHelper.encodeProcessingPattern(
                input.what(), input.amount(), this.repAe2Bridge$matterOutputOrder);
        if (encoded == null || encoded.isEmpty()) {
            return;
        }

        ItemStack encodeOutput = this.encodedPatternSlot.getItem();
        if (!encodeOutput.isEmpty() && !PatternDetailsHelper.isEncodedPattern(encodeOutput)
                && !AEItems.BLANK_PATTERN.is(encodeOutput)) {
            return;
        }

        if (encodeOutput.isEmpty()) {
            ItemStack blankPattern = this.blankPatternSlot.getItem();
            if (blankPattern.isEmpty() || !AEItems.BLANK_PATTERN.is(blankPattern)) {
                return;
            }
            // shrink changes the slot's stack in place, and an emptied stack is replaced with
            // EMPTY.
            blankPattern.shrink(1);
            if (blankPattern.getCount() <= 0) {
                this.blankPatternSlot.set(ItemStack.EMPTY);
            }
        }

        this.encodedPatternSlot.set(encoded);
    }

    /**
     * Computes outputs from a single-item stack of the input, the input amount and the stored
     * order. It then stores the IDs of the shown outputs as the new order, so later cycling and
     * encoding use exactly what is displayed. Empty or non-item input clears both the key and the
     * order and returns an empty list.
     */
    @Override
    public List<GenericStack> repAe2Bridge$getMatterPreviewOutputs() {
        GenericStack input = this.encodedInputsInv.getStack(0);
        if (input == null || !(input.what() instanceof AEItemKey itemKey)) {
            this.repAe2Bridge$lastMatterInputKey = null;
            this.repAe2Bridge$matterOutputOrder.clear();
            return List.of();
        }

        this.repAe2Bridge$syncOrderForInput(input);

        List<GenericStack> ordered = MatterEncodingHelper.computeMatterOutputs(
                itemKey.toStack(1), input.amount(), this.repAe2Bridge$matterOutputOrder);
        if (ordered == null || ordered.isEmpty()) {
            return List.of();
        }

        // Keep the stored order in sync with the outputs being shown.
        List<Identifier> currentIds = MatterEncodingHelper.idsOf(ordered);
        if (!currentIds.equals(this.repAe2Bridge$matterOutputOrder)) {
            this.repAe2Bridge$matterOutputOrder.clear();
            this.repAe2Bridge$matterOutputOrder.addAll(currentIds);
        }

        return ordered;
    }

    /**
     * Cycles the order on this side. On the client it also sends the new order, and the server
     * replaces its list with a validated copy.
     */
    @Override
    public void repAe2Bridge$cycleMatterOutputs() {
        // Refresh the stored order for the current input before cycling it.
        this.repAe2Bridge$getMatterPreviewOutputs();

        MatterEncodingHelper.cyclePreferredOrder(this.repAe2Bridge$matterOutputOrder);

        if (this.isClientSide()) {
            this.sendClientAction(REPAE2_SYNC_MATTER_ORDER, this.repAe2Bridge$orderAsStrings());
        }
    }

    @Override
    public boolean repAe2Bridge$canCycleMatterOutputs() {
        // Cycling needs at least two outputs. This check recomputes the preview, which can rewrite
        // the stored order.
        return this.repAe2Bridge$matterMode && this.repAe2Bridge$getMatterPreviewOutputs().size() > 1;
    }

    /**
     * Unlike applyMatterInputAmountVisibility, this only ever turns amounts on, and it does
     * nothing outside matter mode.
     */
    @Override
    public void repAe2Bridge$ensureMatterInputAmountVisible() {
        if (this.repAe2Bridge$matterMode) {
            this.stonecuttingInputSlot.setHideAmount(false);
            if (this.encodingLogic instanceof MatterEncodingLogicAccess logicAccess) {
                logicAccess.repAe2Bridge$setAllowStackedInputs(true);
            }
        }
    }

    /**
     * Keys are compared with equals, so a null last key against any new input counts as a change
     * and clears the order.
     */
    @Unique
    private void repAe2Bridge$syncOrderForInput(GenericStack input) {
        // Reset the ordering whenever the user feeds a different item type — the previous
        // user choice no longer applies.
        AEKey key = input.what();
        if (!Objects.equals(key, this.repAe2Bridge$lastMatterInputKey)) {
            this.repAe2Bridge$lastMatterInputKey = key;
            this.repAe2Bridge$matterOutputOrder.clear();
        }
    }

    /**
     * Rebuilds the order from the client's strings, keeping only parsable IDs that are outputs of
     * the current input. It skips duplicates and stops once every valid output is placed. For
     * example, with valid outputs a and b, a sent list b, x, b, a gives b, a. The order is cleared
     * first, so a null list or a missing input leaves it empty.
     */
    @Unique
    private void repAe2Bridge$syncMatterOrderServer(List<String> ids) {
        this.repAe2Bridge$matterOutputOrder.clear();
        if (ids == null) {
            return;
        }
        GenericStack input = this.encodedInputsInv.getStack(0);
        if (input == null || !(input.what() instanceof AEItemKey itemKey)) {
            return;
        }
        // The synced order belongs to this input, so the encode that follows keeps it.
        this.repAe2Bridge$lastMatterInputKey = itemKey;
        // An empty preference list is passed because only the set of valid IDs matters here, not
        // their order.
        List<GenericStack> outputs = MatterEncodingHelper.computeMatterOutputs(
                itemKey.toStack(1), input.amount(), new ArrayList<>());
        if (outputs == null || outputs.isEmpty()) {
            return;
        }
        List<Identifier> validIds = MatterEncodingHelper.idsOf(outputs);
        // Keep each ID the client sends once, if it is an output of the current input.
        for (String id : ids) {
            if (this.repAe2Bridge$matterOutputOrder.size() >= validIds.size()) {
                break;
            }
            if (id == null) {
                continue;
            }
            Identifier parsed = Identifier.tryParse(id);
            if (parsed == null || !validIds.contains(parsed)
                    || this.repAe2Bridge$matterOutputOrder.contains(parsed)) {
                continue;
            }
            this.repAe2Bridge$matterOutputOrder.add(parsed);
        }
    }

    /**
     * Identifiers travel as strings, and the server handler parses them back with tryParse.
     */
    @Unique
    private List<String> repAe2Bridge$orderAsStrings() {
        List<String> out = new ArrayList<>(this.repAe2Bridge$matterOutputOrder.size());
        for (Identifier id : this.repAe2Bridge$matterOutputOrder) {
            out.add(id.toString());
        }
        return out;
    }
}
