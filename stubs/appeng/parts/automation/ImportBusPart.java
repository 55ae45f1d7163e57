// Stand-in for AE2's ImportBusPart: pulls from the block it faces through every registered import strategy.
package appeng.parts.automation;

import appeng.api.behaviors.StackImportStrategy;
import appeng.api.behaviors.StackTransferContext;
import appeng.api.parts.IPartItem;

import java.util.ArrayList;
import java.util.List;

public class ImportBusPart extends IOBusPart {
    private List<StackImportStrategy> strategies;

    public ImportBusPart(IPartItem<?> partItem) {
        super(partItem);
    }

    @Override
    protected void doBusWork(StackTransferContext context) {
        if (strategies == null) {
            strategies = new ArrayList<>();
            for (StackImportStrategy.Factory f : StackImportStrategy.FACTORIES.values()) {
                strategies.add(f.create(getLevel(), getTargetPos(), getSide().getOpposite()));
            }
        }
        for (StackImportStrategy s : strategies) {
            if (context.getOperationsRemaining() > 0) {
                s.transfer(context);
            }
        }
    }
}
