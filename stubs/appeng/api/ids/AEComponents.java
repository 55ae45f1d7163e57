// Stand-in for AE2's AEComponents: the item data components AE2 puts on stacks.
package appeng.api.ids;

import appeng.api.config.FuzzyMode;
import appeng.api.crafting.EncodedProcessingPattern;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;

import java.util.List;

import net.minecraft.core.component.DataComponentType;

public final class AEComponents {
    public static final DataComponentType<FuzzyMode> STORAGE_CELL_FUZZY_MODE = DataComponentType.of("ae2:storage_cell_fuzzy_mode");
    /** A cell's partition (config) slots; unmodifiable list, null entries for empty slots. */
    public static final DataComponentType<List<GenericStack>> STORAGE_CELL_CONFIG_INV = DataComponentType.of("ae2:storage_cell_config_inv");
    /** Upgrade cards kept on an item; unmodifiable list, null entries for empty slots. */
    public static final DataComponentType<List<GenericStack>> UPGRADES = DataComponentType.of("ae2:upgrades");
    /** A storage cell's contents; unmodifiable list of stored stacks. */
    public static final DataComponentType<List<GenericStack>> STORAGE_CELL_INV = DataComponentType.of("ae2:storage_cell_inv");
    public static final DataComponentType<EncodedProcessingPattern> ENCODED_PROCESSING_PATTERN = DataComponentType.of("ae2:encoded_processing_pattern");
    /** The key types a terminal shows. */
    public static final DataComponentType<List<AEKeyType>> ENABLED_KEY_TYPES = DataComponentType.of("ae2:enabled_key_types");

    private AEComponents() {
    }
}
