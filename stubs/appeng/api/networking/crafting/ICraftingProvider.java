// Stand-in for AE2's ICraftingProvider: a node service offering patterns to the grid and running them.
package appeng.api.networking.crafting;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IManagedGridNode;
import appeng.api.stacks.KeyCounter;

import java.util.List;

public interface ICraftingProvider {
    List<IPatternDetails> getAvailablePatterns();

    default int getPatternPriority() {
        return 0;
    }

    /** Runs one craft of the pattern with the given inputs; false if refused. */
    boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder);

    boolean isBusy();

    /** Makes the grid's crafting service read the provider's patterns again. */
    static void requestUpdate(IManagedGridNode managedNode) {
        var node = managedNode.getNode();
        if (node != null) {
            node.getGrid().getCraftingService().refreshNodeCraftingProvider(node);
        }
    }
}
