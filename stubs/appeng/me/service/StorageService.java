// Stand-in for AE2's StorageService: mounts the storages of the grid's IStorageProvider nodes into one MEStorage.
package appeng.me.service;

import appeng.api.config.Actionable;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.MEStorage;
import appeng.me.Grid;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * Mounts are read from a node's IStorageProvider when it joins the grid and again on
 * {@link #refreshNodeStorageProvider}. The inventory tries mounts from the highest priority down
 * (for both insert and extract); inserts go first to mounts that say they are the preferred
 * storage for the key.
 */
public final class StorageService implements IStorageService {
    private final Grid grid;
    private final Map<IGridNode, List<Mount>> mounts = new LinkedHashMap<>();
    private final NetworkStorage inventory = new NetworkStorage();

    private record Mount(MEStorage storage, int priority) {
    }

    public StorageService(Grid grid) {
        this.grid = grid;
    }

    public void addNode(IGridNode node) {
        refreshNodeStorageProvider(node);
    }

    public void removeNode(IGridNode node) {
        mounts.remove(node);
    }

    @Override
    public void refreshNodeStorageProvider(IGridNode node) {
        mounts.remove(node);
        IStorageProvider provider = node.getService(IStorageProvider.class);
        if (provider == null || node.getGrid() != grid) {
            return;
        }
        List<Mount> list = new ArrayList<>();
        provider.mountInventories((inv, priority) -> list.add(new Mount(inv, priority)));
        mounts.put(node, list);
    }

    private List<Mount> sortedMounts() {
        List<Mount> all = new ArrayList<>();
        for (List<Mount> l : mounts.values()) {
            all.addAll(l);
        }
        all.sort(Comparator.comparingInt(Mount::priority).reversed());
        return all;
    }

    @Override
    public MEStorage getInventory() {
        return inventory;
    }

    @Override
    public KeyCounter getCachedInventory() {
        // Rebuilt on each call by walking every mount, so it shows changes at once; AE2 returns a
        // counter it caches and refreshes once per grid tick.
        return inventory.getAvailableStacks();
    }

    private final class NetworkStorage implements MEStorage {
        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            if (amount <= 0) {
                return 0;
            }
            List<Mount> sorted = sortedMounts();
            long remaining = amount;
            for (int pass = 0; pass < 2 && remaining > 0; pass++) {
                for (Mount m : sorted) {
                    if (remaining <= 0) {
                        break;
                    }
                    if (m.storage().isPreferredStorageFor(what, source) == (pass == 0)) {
                        remaining -= m.storage().insert(what, remaining, mode, source);
                    }
                }
            }
            if (mode == Actionable.MODULATE) {
                appeng.crafting.execution.CraftingCpuLogic.onInserted(grid, what, amount - remaining);
            }
            return amount - remaining;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            if (amount <= 0) {
                return 0;
            }
            long remaining = amount;
            for (Mount m : sortedMounts()) {
                if (remaining <= 0) {
                    break;
                }
                remaining -= m.storage().extract(what, remaining, mode, source);
            }
            return amount - remaining;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            for (Mount m : sortedMounts()) {
                m.storage().getAvailableStacks(out);
            }
        }

        @Override
        public Component getDescription() {
            return Component.literal("ME Network Storage");
        }
    }
}
