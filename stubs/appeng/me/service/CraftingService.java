// Stand-in for AE2's CraftingService: collects the patterns of the grid's ICraftingProvider nodes.
package appeng.me.service;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.me.Grid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Patterns are read when a provider node joins the grid and again on refreshNodeCraftingProvider. */
public final class CraftingService implements ICraftingService {
    private final Grid grid;
    private final Map<IGridNode, List<IPatternDetails>> patterns = new LinkedHashMap<>();

    public CraftingService(Grid grid) {
        this.grid = grid;
    }

    public void addNode(IGridNode node) {
        refreshNodeCraftingProvider(node);
    }

    public void removeNode(IGridNode node) {
        patterns.remove(node);
    }

    @Override
    public void refreshNodeCraftingProvider(IGridNode node) {
        patterns.remove(node);
        ICraftingProvider provider = node.getService(ICraftingProvider.class);
        if (provider == null || node.getGrid() != grid) {
            return;
        }
        patterns.put(node, new ArrayList<>(provider.getAvailablePatterns()));
    }

    @Override
    public Collection<IPatternDetails> getCraftingFor(AEKey what) {
        Set<IPatternDetails> result = new LinkedHashSet<>();
        for (List<IPatternDetails> list : patterns.values()) {
            for (IPatternDetails p : list) {
                for (GenericStack out : p.getOutputs()) {
                    if (out != null && out.what().equals(what)) {
                        result.add(p);
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean isCraftable(AEKey what) {
        return !getCraftingFor(what).isEmpty();
    }

    @Override
    public Iterable<ICraftingProvider> getProviders(IPatternDetails pattern) {
        List<ICraftingProvider> result = new ArrayList<>();
        for (var e : patterns.entrySet()) {
            if (e.getValue().contains(pattern)) {
                ICraftingProvider p = e.getKey().getService(ICraftingProvider.class);
                if (p != null) {
                    result.add(p);
                }
            }
        }
        result.sort(Comparator.comparingInt(ICraftingProvider::getPatternPriority).reversed());
        return result;
    }
}
