// Stand-in for AE2's PatternEncodingTermMenu: the pattern encoding terminal's menu (mode and processing slots).
package appeng.menu.me.items;

import appeng.api.stacks.GenericStack;
import appeng.menu.AEBaseMenu;
import appeng.parts.encoding.EncodingMode;

import java.util.Arrays;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

import org.jetbrains.annotations.Nullable;

public class PatternEncodingTermMenu extends AEBaseMenu {
    private EncodingMode mode = EncodingMode.CRAFTING;
    private final GenericStack[] processingInputs = new GenericStack[81];
    private final GenericStack[] processingOutputs = new GenericStack[27];

    public PatternEncodingTermMenu(MenuType<?> menuType, int id, Inventory playerInventory, Object host) {
        super(menuType, id, playerInventory, host);
    }

    public EncodingMode getMode() {
        return mode;
    }

    public void setMode(EncodingMode mode) {
        this.mode = mode;
    }

    public int getProcessingInputSlotCount() {
        return processingInputs.length;
    }

    public int getProcessingOutputSlotCount() {
        return processingOutputs.length;
    }

    @Nullable
    public GenericStack getProcessingInput(int slot) {
        return processingInputs[slot];
    }

    public void setProcessingInput(int slot, @Nullable GenericStack stack) {
        processingInputs[slot] = stack;
    }

    @Nullable
    public GenericStack getProcessingOutput(int slot) {
        return processingOutputs[slot];
    }

    public void setProcessingOutput(int slot, @Nullable GenericStack stack) {
        processingOutputs[slot] = stack;
    }

    public void clearProcessingSlots() {
        Arrays.fill(processingInputs, null);
        Arrays.fill(processingOutputs, null);
    }
}
