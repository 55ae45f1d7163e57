// Stand-in for AE2's IPartItem: the item that places a part.
package appeng.api.parts;

import net.minecraft.world.level.ItemLike;

public interface IPartItem<P extends IPart> extends ItemLike {
    Class<P> getPartClass();

    /** A new part of this item. */
    P createPart();
}
