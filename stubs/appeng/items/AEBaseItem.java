// Stand-in for AE2's AEBaseItem: base class of AE2 items.
package appeng.items;

import net.minecraft.world.item.Item;

public abstract class AEBaseItem extends Item {
    public AEBaseItem(Item.Properties properties) {
        super(properties);
    }
}
