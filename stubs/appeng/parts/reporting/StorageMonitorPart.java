// Stand-in for AE2's StorageMonitorPart: a monitor part showing the grid's amount of its configured key.
package appeng.parts.reporting;

import appeng.api.parts.IPartItem;

public class StorageMonitorPart extends AbstractMonitorPart {
    public StorageMonitorPart(IPartItem<?> partItem) {
        super(partItem);
    }
}
