// Stand-in for AE2's ExternalStorageFacade: an MEStorage view of a slotted external inventory of one key type.
package appeng.me.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.MEStorage;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * The 4-argument insert/extract go through the 3-argument ones (which clamp to int and call
 * insertExternal/extractExternal); a MODULATE move of more than 0 runs the change listener.
 */
public abstract class ExternalStorageFacade implements MEStorage {
    /** Only list what can be extracted. */
    protected boolean extractableOnly;
    @Nullable
    private Runnable changeListener;

    public void setChangeListener(@Nullable Runnable listener) {
        this.changeListener = listener;
    }

    public void setExtractableOnly(boolean extractableOnly) {
        this.extractableOnly = extractableOnly;
    }

    public abstract int getSlots();

    @Nullable
    public abstract GenericStack getStackInSlot(int slot);

    public abstract AEKeyType getKeyType();

    protected abstract int insertExternal(AEKey what, int amount, Actionable mode);

    protected abstract int extractExternal(AEKey what, int amount, Actionable mode);

    public abstract boolean containsAnyFuzzy(Set<AEKey> keys);

    public long insert(AEKey what, long amount, Actionable mode) {
        return insertExternal(what, (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, amount)), mode);
    }

    public long extract(AEKey what, long amount, Actionable mode) {
        return extractExternal(what, (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, amount)), mode);
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        long inserted = insert(what, amount, mode);
        if (inserted > 0 && mode == Actionable.MODULATE && changeListener != null) {
            changeListener.run();
        }
        return inserted;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long extracted = extract(what, amount, mode);
        if (extracted > 0 && mode == Actionable.MODULATE && changeListener != null) {
            changeListener.run();
        }
        return extracted;
    }
}
