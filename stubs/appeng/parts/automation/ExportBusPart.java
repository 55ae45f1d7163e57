// Stand-in for AE2's ExportBusPart: pushes each filter key into the block it faces through its type's export strategy.
package appeng.parts.automation;

import appeng.api.behaviors.StackExportStrategy;
import appeng.api.behaviors.StackTransferContext;
import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEKey;

public class ExportBusPart extends IOBusPart {
    public ExportBusPart(IPartItem<?> partItem) {
        super(partItem);
    }

    @Override
    protected void doBusWork(StackTransferContext context) {
        // Keys are always tried in order; AE2's bus also follows its scheduling mode and can
        // request crafting.
        for (AEKey what : getConfig().keySet()) {
            StackExportStrategy.Factory f = StackExportStrategy.FACTORIES.get(what.getType());
            if (f == null || context.getOperationsRemaining() <= 0) {
                continue;
            }
            long perOp = what.getType().getAmountPerOperation();
            long moved = f.create(getLevel(), getTargetPos(), getSide().getOpposite()).transfer(context, what, context.getOperationsRemaining() * perOp);
            if (moved > 0) {
                context.reduceOperationsRemaining(Math.max(1, moved / perOp));
            }
        }
    }
}
