// Stand-in for AE2's IPart: something placed on one side of a part host (cable bus).
package appeng.api.parts;

import appeng.api.networking.IGridNode;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public interface IPart {
    IPartItem<?> getPartItem();

    /** Called by the host when the part is placed or loaded, before addToWorld. */
    void setPartHostInfo(@Nullable Direction side, IPartHost host, BlockEntity blockEntity);

    /** The part joins the world (its grid node is created). */
    void addToWorld();

    /** The part leaves the world (its grid node is destroyed). */
    void removeFromWorld();

    @Nullable
    IGridNode getGridNode();

    void writeToNBT(ValueOutput data);

    void readFromNBT(ValueInput data);

    /** Right-click with an empty hand; true if handled. */
    default boolean onUseWithoutItem(Player player, Vec3 pos) {
        return false;
    }
}
