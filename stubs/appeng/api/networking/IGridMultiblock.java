// Stand-in for AE2's IGridMultiblock: a node service listing the other nodes of one multiblock.
package appeng.api.networking;

import java.util.Iterator;

@FunctionalInterface
public interface IGridMultiblock {
    Iterator<IGridNode> getMultiblockNodes();
}
