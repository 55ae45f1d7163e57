// Stand-in for AE2's AEBasePart: base class of parts, owning a (not in-world) managed grid node.
package appeng.parts;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * The part's node is created at the host's position by addToWorld (server only) and destroyed by
 * removeFromWorld. The part host connects it to its own node.
 */
public abstract class AEBasePart implements IPart {
    private final IPartItem<?> partItem;
    private final IManagedGridNode mainNode;
    @Nullable
    private IPartHost host;
    @Nullable
    private BlockEntity blockEntity;
    @Nullable
    private Direction side;

    public AEBasePart(IPartItem<?> partItem) {
        this.partItem = partItem;
        this.mainNode = GridHelper.createManagedNode(this, new NodeListener())
                .setInWorldNode(false)
                .setTagName("part");
    }

    private static final class NodeListener implements IGridNodeListener<AEBasePart> {
        @Override
        public void onSaveChanges(AEBasePart part, IGridNode node) {
            if (part.host != null) {
                part.host.markForSave();
            }
        }

        @Override
        public void onStateChanged(AEBasePart part, IGridNode node, State state) {
            part.onMainNodeStateChanged(state);
        }
    }

    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    /** Called when the node's power, channel or grid changes. */
    protected void onMainNodeStateChanged(IGridNodeListener.State reason) {
    }

    @Override
    public IPartItem<?> getPartItem() {
        return partItem;
    }

    @Override
    public void setPartHostInfo(@Nullable Direction side, IPartHost host, BlockEntity blockEntity) {
        this.side = side;
        this.host = host;
        this.blockEntity = blockEntity;
    }

    @Nullable
    public IPartHost getHost() {
        return host;
    }

    @Nullable
    public Direction getSide() {
        return side;
    }

    /** True without a host block entity or level, or on a client level. */
    public boolean isClientSide() {
        return blockEntity == null || blockEntity.getLevel() == null || blockEntity.getLevel().isClientSide();
    }

    @Override
    public void addToWorld() {
        if (!isClientSide() && !mainNode.isReady()) {
            mainNode.create(blockEntity.getLevel(), blockEntity.getBlockPos());
        }
    }

    @Override
    public void removeFromWorld() {
        mainNode.destroy();
    }

    @Override
    @Nullable
    public IGridNode getGridNode() {
        return mainNode.getNode();
    }

    @Override
    public void writeToNBT(ValueOutput data) {
        mainNode.serialize(data);
    }

    @Override
    public void readFromNBT(ValueInput data) {
        mainNode.deserialize(data);
    }
}
