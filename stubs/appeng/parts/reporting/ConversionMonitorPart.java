// Stand-in for AE2's ConversionMonitorPart: a storage monitor that also converts items to and from the grid.
package appeng.parts.reporting;

import appeng.api.parts.IPartItem;

public class ConversionMonitorPart extends AbstractMonitorPart {
    public ConversionMonitorPart(IPartItem<?> partItem) {
        super(partItem);
    }
}
