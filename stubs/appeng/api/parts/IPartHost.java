// Stand-in for AE2's IPartHost: a block entity holding parts on its sides (a cable bus).
package appeng.api.parts;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public interface IPartHost {
    @Nullable
    IPart getPart(@Nullable Direction side);

    /** The host's data changed and must be saved. */
    void markForSave();

    BlockEntity getBlockEntity();
}
