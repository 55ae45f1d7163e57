// Stand-in for AE2's AEItems: the AE2 items the mod names.
package appeng.core.definitions;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class AEItems {
    public static final ItemDefinition<Item> SPEED_CARD = item("speed_card");
    public static final ItemDefinition<Item> PROCESSING_PATTERN = item("processing_pattern");
    public static final ItemDefinition<Item> BLANK_PATTERN = item("blank_pattern");
    public static final ItemDefinition<Item> WIRELESS_TERMINAL = item("wireless_terminal");

    private AEItems() {
    }

    /**
     * Plain Items here; AE2 gives cards, encoded patterns and terminals their own classes.
     */
    private static ItemDefinition<Item> item(String path) {
        return new ItemDefinition<>(Identifier.fromNamespaceAndPath("ae2", path), Item::new);
    }
}
