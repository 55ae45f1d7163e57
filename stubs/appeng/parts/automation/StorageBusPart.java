// Stand-in for AE2's StorageBusPart: mounts the block it faces into the grid through every registered storage strategy.
package appeng.parts.automation;

import appeng.api.behaviors.ExternalStorageStrategy;
import appeng.api.parts.IPartItem;
import appeng.api.storage.IStorageMounts;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.MEStorage;
import appeng.parts.AEBasePart;

import net.minecraft.server.level.ServerLevel;

/** The wrappers are made when the grid reads the mounts (no partition in the stand-in). */
public class StorageBusPart extends AEBasePart implements IStorageProvider {
    public StorageBusPart(IPartItem<?> partItem) {
        super(partItem);
        getMainNode().addService(IStorageProvider.class, this);
    }

    @Override
    public void mountInventories(IStorageMounts mounts) {
        var be = getHost().getBlockEntity();
        for (ExternalStorageStrategy.Factory f : ExternalStorageStrategy.FACTORIES.values()) {
            MEStorage wrapper = f.create((ServerLevel) be.getLevel(), be.getBlockPos().relative(getSide()), getSide().getOpposite())
                    .createWrapper(false, () -> {
                    });
            if (wrapper != null) {
                mounts.mount(wrapper);
            }
        }
    }
}
