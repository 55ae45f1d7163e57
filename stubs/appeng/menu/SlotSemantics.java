// Stand-in for AE2's SlotSemantics: the registered slot semantics.
package appeng.menu;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only a few of AE2's slot semantics exist in this stub, while AE2 defines many more, such as ones
 * for config and storage slots.
 */
public final class SlotSemantics {
    private static final Map<String, SlotSemantic> REGISTRY = new LinkedHashMap<>();

    public static final SlotSemantic PLAYER_INVENTORY = register("PLAYER_INVENTORY", true);
    public static final SlotSemantic PLAYER_HOTBAR = register("PLAYER_HOTBAR", true);
    public static final SlotSemantic UPGRADE = register("UPGRADE", false);
    public static final SlotSemantic MACHINE_OUTPUT = register("MACHINE_OUTPUT", false);
    public static final SlotSemantic STONECUTTING_INPUT = register("STONECUTTING_INPUT", false);
    public static final SlotSemantic PROCESSING_INPUTS = register("PROCESSING_INPUTS", false);
    public static final SlotSemantic PROCESSING_OUTPUTS = register("PROCESSING_OUTPUTS", false);

    private SlotSemantics() {
    }

    /** Registers a semantic; an id can be registered once. */
    public static synchronized SlotSemantic register(String id, boolean playerSide) {
        if (REGISTRY.containsKey(id)) {
            throw new IllegalArgumentException("Slot semantic already registered: " + id);
        }
        SlotSemantic semantic = new SlotSemantic(id, playerSide);
        REGISTRY.put(id, semantic);
        return semantic;
    }
}
