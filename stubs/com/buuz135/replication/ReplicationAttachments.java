// Stand-in for Replication's ReplicationAttachments: the data components a picked-up Replication block keeps its data in.
package com.buuz135.replication;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;

public class ReplicationAttachments {

    /** The saved block entity data of a Replication block item. */
    public static final DataComponentType<CompoundTag> TILE = DataComponentType.of("replication:tile");
    /** The saved tank of a matter tank item. */
    public static final DataComponentType<CompoundTag> TANK_STORAGE = DataComponentType.of("replication:tank_storage");
}
