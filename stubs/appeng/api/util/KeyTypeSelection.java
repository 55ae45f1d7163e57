// Stand-in for AE2's KeyTypeSelection: which key types a terminal shows, kept on the terminal stack.
package appeng.api.util;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

public class KeyTypeSelection {
    private final Map<AEKeyType, Boolean> keyTypes = new LinkedHashMap<>();
    private final ItemStack stack;

    private KeyTypeSelection(ItemStack stack) {
        this.stack = stack;
    }

    /** The allowed key types; those stored on the stack are enabled (all when nothing is stored). */
    public static KeyTypeSelection forStack(ItemStack stack, Predicate<AEKeyType> allowKeyType) {
        KeyTypeSelection selection = new KeyTypeSelection(stack);
        List<AEKeyType> stored = stack.get(AEComponents.ENABLED_KEY_TYPES);
        for (AEKeyType type : AEKeyTypes.getAll()) {
            if (allowKeyType.test(type)) {
                selection.keyTypes.put(type, stored == null || stored.contains(type));
            }
        }
        return selection;
    }

    public Map<AEKeyType, Boolean> enabled() {
        return new LinkedHashMap<>(keyTypes);
    }

    /** Writes the enabled types back to the stack. */
    public void setEnabled(AEKeyType type, boolean enabled) {
        if (keyTypes.containsKey(type)) {
            keyTypes.put(type, enabled);
            List<AEKeyType> on = new ArrayList<>();
            keyTypes.forEach((t, e) -> {
                if (e) on.add(t);
            });
            stack.set(AEComponents.ENABLED_KEY_TYPES, List.copyOf(on));
        }
    }
}
