package net.galtatec.repae2bridge.item;

import net.minecraft.world.item.Item;

/**
 * The item form of one Replication matter type, named after that type. AE2 reads it as the
 * matching matter key (see MatterTypeUtil and MatterKeyConversion).
 */
public class MatterItem extends Item {

    public MatterItem(Item.Properties properties) {
        super(properties);
    }
}
