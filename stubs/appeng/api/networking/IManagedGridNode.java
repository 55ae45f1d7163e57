// Stand-in for AE2's IManagedGridNode: an owner's handle on its grid node, configured before create().
package appeng.api.networking;

import appeng.api.stacks.AEItemKey;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public interface IManagedGridNode {
    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setIdlePowerUsage(double usagePerTick);

    IManagedGridNode setInWorldNode(boolean inWorldNode);

    IManagedGridNode setExposedOnSides(Set<Direction> sides);

    IManagedGridNode setTagName(String tagName);

    IManagedGridNode setVisualRepresentation(@Nullable ItemLike item);

    IManagedGridNode setVisualRepresentation(@Nullable AEItemKey key);

    <T> IManagedGridNode addService(Class<T> serviceClass, T service);

    IManagedGridNode setOwningPlayer(Player player);

    /** Creates the node at the position and joins neighbours; throws IllegalStateException if used before. */
    void create(Level level, @Nullable BlockPos pos);

    /** Leaves the grid; getNode() is null afterwards. */
    void destroy();

    /** The node exists. */
    boolean isReady();

    boolean isPowered();

    /** Powered and has a channel. */
    boolean isOnline();

    /** Same as isOnline. */
    boolean isActive();

    @Nullable
    IGridNode getNode();

    @Nullable
    IGrid getGrid();

    void serialize(ValueOutput output);

    void deserialize(ValueInput input);
}
