// Stand-in for AE2's AEKey: the identity of one kind of stack (item, matter, ...) without an amount.
package appeng.api.stacks;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Base class of every key. Subclasses give {@link #getType()} and {@link #getId()} and define
 * equals/hashCode by value; the other members have plain defaults they may override.
 */
public abstract class AEKey {
    private Component cachedDisplayName;

    /** The key type this key belongs to. */
    public abstract AEKeyType getType();

    /** Registry id of the thing this key stands for (item id, matter id, ...). */
    public abstract Identifier getId();

    /** An item stack showing the key in a GUI; none by default (item keys give their item). */
    public net.minecraft.world.item.ItemStack wrapForDisplayOrFilter() {
        return net.minecraft.world.item.ItemStack.EMPTY;
    }

    /** This key without secondary data (components); the same key by default. */
    public AEKey dropSecondary() {
        return this;
    }

    /** The object keys are grouped by for fuzzy matching; the key itself by default. */
    public Object getPrimaryKey() {
        return this;
    }

    /** Whether the key carries data beyond its id. */
    public boolean hasComponents() {
        return false;
    }

    /** Name shown for the key; computed once by {@link #computeDisplayName()}. */
    public final Component getDisplayName() {
        if (cachedDisplayName == null) {
            cachedDisplayName = computeDisplayName();
        }
        return cachedDisplayName;
    }

    protected Component computeDisplayName() {
        return Component.literal(getId().toString());
    }

    public String getModId() {
        return getId().getNamespace();
    }

    /** True when the stack holds exactly this key. */
    public final boolean matches(GenericStack stack) {
        return stack != null && stack.what().equals(this);
    }
}
