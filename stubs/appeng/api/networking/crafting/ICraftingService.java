// Stand-in for AE2's ICraftingService: the patterns the grid's crafting providers offer.
package appeng.api.networking.crafting;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGridNode;
import appeng.api.stacks.AEKey;

import java.util.Collection;

public interface ICraftingService {
    /** Patterns whose outputs include the key. */
    Collection<IPatternDetails> getCraftingFor(AEKey what);

    boolean isCraftable(AEKey what);

    /** Providers offering the pattern, highest pattern priority first. */
    Iterable<ICraftingProvider> getProviders(IPatternDetails pattern);

    /** Asks the node's ICraftingProvider service for its patterns again. */
    void refreshNodeCraftingProvider(IGridNode node);
}
