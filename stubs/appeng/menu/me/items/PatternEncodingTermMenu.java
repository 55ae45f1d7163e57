// Stand-in for AE2's PatternEncodingTermMenu: the pattern encoding terminal's menu (mode, encoding slots, encode).
package appeng.menu.me.items;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import appeng.helpers.IPatternTerminalMenuHost;
import appeng.menu.AEBaseMenu;
import appeng.menu.slot.FakeSlot;
import appeng.menu.slot.RestrictedInputSlot;
import appeng.parts.encoding.EncodingMode;
import appeng.parts.encoding.PatternEncodingLogic;
import appeng.util.ConfigInventory;

import it.unimi.dsi.fastutil.shorts.ShortSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** The processing slots are the logic's encoded input (81) and output (27) inventories. */
public class PatternEncodingTermMenu extends AEBaseMenu {
    /** A menu made from the type alone works on its own unsaved logic. */
    public static final MenuType<PatternEncodingTermMenu> TYPE = new MenuType<>((id, inv) -> {
        PatternEncodingLogic logic = new PatternEncodingLogic(() -> { });
        return new PatternEncodingTermMenu(PatternEncodingTermMenu.TYPE, id, inv, () -> logic, true);
    });
    private final PatternEncodingLogic encodingLogic;
    private final ConfigInventory encodedInputsInv;
    private final ConfigInventory encodedOutputsInv;
    private final RestrictedInputSlot blankPatternSlot;
    private final RestrictedInputSlot encodedPatternSlot;
    private final FakeSlot stonecuttingInputSlot;
    public EncodingMode mode;

    public PatternEncodingTermMenu(MenuType<?> menuType, int id, Inventory playerInventory, IPatternTerminalMenuHost host,
            boolean bindInventory) {
        super(menuType, id, playerInventory, host);
        this.encodingLogic = host.getLogic();
        this.encodedInputsInv = encodingLogic.getEncodedInputInv();
        this.encodedOutputsInv = encodingLogic.getEncodedOutputInv();
        this.blankPatternSlot = (RestrictedInputSlot) addSlot(new RestrictedInputSlot(encodingLogic.getBlankPatternInv(), 0));
        this.encodedPatternSlot = (RestrictedInputSlot) addSlot(new RestrictedInputSlot(encodingLogic.getEncodedPatternInv(), 0));
        // Only input slot 0 gets a menu slot here, used as the stonecutting input; AE2 also adds a
        // fake slot for each processing input and output, and here those are reached through the
        // get/set methods below.
        this.stonecuttingInputSlot = (FakeSlot) addSlot(new FakeSlot(encodedInputsInv, 0));
        this.mode = encodingLogic.getMode();
        if (bindInventory) {
            createPlayerInventorySlots(playerInventory);
        }
    }

    public EncodingMode getMode() {
        return mode;
    }

    /**
     * Writes the mode to the logic at once, on either side; AE2's menu sends a mode change from
     * the client to the server as a client action.
     */
    public void setMode(EncodingMode mode) {
        this.mode = mode;
        encodingLogic.setMode(mode);
    }

    /** Runs on the client after @GuiSync fields arrived; client and server share the menu here, so nothing arrives. */
    public void onServerDataSync(ShortSet updatedFields) {
    }

    /** Encodes the processing slots into a pattern in the encoded-pattern slot, using up a blank one if that slot is empty. */
    public void encode() {
        if (mode != EncodingMode.PROCESSING || encodedInputsInv.isEmpty() || encodedOutputsInv.isEmpty()) {
            return; // only processing patterns are encoded in the stand-in game
        }
        if (!encodedPatternSlot.hasItem()) {
            ItemStack blank = blankPatternSlot.getItem();
            if (!AEItems.BLANK_PATTERN.is(blank)) {
                return;
            }
            blank.shrink(1);
        }
        List<GenericStack> inputs = new ArrayList<>();
        List<GenericStack> outputs = new ArrayList<>();
        for (int i = 0; i < encodedInputsInv.size(); i++) {
            inputs.add(encodedInputsInv.getStack(i));
        }
        for (int i = 0; i < encodedOutputsInv.size(); i++) {
            outputs.add(encodedOutputsInv.getStack(i));
        }
        encodedPatternSlot.set(PatternDetailsHelper.encodeProcessingPattern(inputs, outputs));
    }

    /** Amounts can be typed into filled processing slots. */
    public boolean canModifyAmountForSlot(Slot slot) {
        return mode == EncodingMode.PROCESSING && slot instanceof FakeSlot && slot.hasItem();
    }

    public int getProcessingInputSlotCount() {
        return encodedInputsInv.size();
    }

    public int getProcessingOutputSlotCount() {
        return encodedOutputsInv.size();
    }

    @Nullable
    public GenericStack getProcessingInput(int slot) {
        return encodedInputsInv.getStack(slot);
    }

    public void setProcessingInput(int slot, @Nullable GenericStack stack) {
        encodedInputsInv.setStack(slot, stack);
    }

    @Nullable
    public GenericStack getProcessingOutput(int slot) {
        return encodedOutputsInv.getStack(slot);
    }

    public void setProcessingOutput(int slot, @Nullable GenericStack stack) {
        encodedOutputsInv.setStack(slot, stack);
    }

    public void clearProcessingSlots() {
        for (int i = 0; i < encodedInputsInv.size(); i++) {
            encodedInputsInv.setStack(i, null);
        }
        for (int i = 0; i < encodedOutputsInv.size(); i++) {
            encodedOutputsInv.setStack(i, null);
        }
    }
}
