// Stand-in for AE2's KeyCounter: a map from key to amount that sums what is added.
package appeng.api.stacks;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.Iterator;
import java.util.Set;

public final class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>> {
    private final Object2LongLinkedOpenHashMap<AEKey> map = new Object2LongLinkedOpenHashMap<>();

    /** Adds to the amount held for the key (entries reaching 0 are removed). */
    public void add(AEKey key, long amount) {
        long v = map.getLong(key) + amount;
        if (v == 0) {
            map.removeLong(key);
        } else {
            map.put(key, v);
        }
    }

    public void remove(AEKey key, long amount) {
        add(key, -amount);
    }

    public void set(AEKey key, long amount) {
        if (amount == 0) {
            map.removeLong(key);
        } else {
            map.put(key, amount);
        }
    }

    /** 0 when the key is absent. */
    public long get(AEKey key) {
        return map.getLong(key);
    }

    public void addAll(KeyCounter other) {
        for (Object2LongMap.Entry<AEKey> e : other) {
            add(e.getKey(), e.getLongValue());
        }
    }

    public Set<AEKey> keySet() {
        return map.keySet();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    @Override
    public Iterator<Object2LongMap.Entry<AEKey>> iterator() {
        return map.object2LongEntrySet().iterator();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
