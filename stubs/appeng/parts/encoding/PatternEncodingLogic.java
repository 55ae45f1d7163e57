// Stand-in for AE2's PatternEncodingLogic: the pattern encoding terminal's mode and encoding slots.
package appeng.parts.encoding;

import appeng.api.stacks.GenericStack;
import appeng.util.ConfigInventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class PatternEncodingLogic {
    private final Runnable markForSave;
    private EncodingMode mode = EncodingMode.CRAFTING;
    private final ConfigInventory encodedInputInv = new ConfigInventory(81, null, this::onEncodedInputChanged);
    private final ConfigInventory encodedOutputInv = new ConfigInventory(27, null, this::saveChanges);
    private final SimpleContainer blankPatternInv = new SimpleContainer(1);
    private final SimpleContainer encodedPatternInv = new SimpleContainer(1);

    /** markForSave: the host's markForSave. */
    public PatternEncodingLogic(Runnable markForSave) {
        this.markForSave = markForSave;
    }

    public EncodingMode getMode() {
        return mode;
    }

    public void setMode(EncodingMode mode) {
        this.mode = mode;
        fixCraftingRecipes();
        saveChanges();
    }

    private void onEncodedInputChanged() {
        fixCraftingRecipes();
        saveChanges();
    }

    /** Outside processing mode every input counts once. */
    private void fixCraftingRecipes() {
        if (mode == EncodingMode.PROCESSING) {
            return;
        }
        for (int i = 0; i < encodedInputInv.size(); i++) {
            GenericStack stack = encodedInputInv.getStack(i);
            if (stack != null && stack.amount() != 1) {
                encodedInputInv.setStack(i, new GenericStack(stack.what(), 1));
            }
        }
    }

    public void saveChanges() {
        markForSave.run();
    }

    public ConfigInventory getEncodedInputInv() {
        return encodedInputInv;
    }

    public ConfigInventory getEncodedOutputInv() {
        return encodedOutputInv;
    }

    public SimpleContainer getBlankPatternInv() {
        return blankPatternInv;
    }

    public SimpleContainer getEncodedPatternInv() {
        return encodedPatternInv;
    }

    /**
     * Only the mode is written here; the encoded input and output slots and the pattern slots are
     * not saved, unlike AE2, which stores them along with the mode.
     */
    public void writeToNBT(ValueOutput data) {
        data.putString("mode", mode.name());
    }

    public void readFromNBT(ValueInput data) {
        mode = EncodingMode.valueOf(data.getStringOr("mode", EncodingMode.CRAFTING.name()));
    }
}
