// Stand-in for AE2's AENetworkedBlockEntity: a block entity with one in-world grid node, made on its first tick.
package appeng.blockentity.grid;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AENetworkedBlockEntity extends BlockEntity implements IInWorldGridNodeHost, IActionHost {
    /**
     * setTagName names the saved node data, yet nothing here saves or loads the node, unlike AE2,
     * which does so with the block entity.
     */
    private final IManagedGridNode mainNode = GridHelper.createManagedNode(this, (IGridNodeListener<AENetworkedBlockEntity>) (owner, node) -> owner.setChanged())
            .setInWorldNode(true).setTagName("proxy");

    protected AENetworkedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        GridHelper.onFirstTick(this, be -> {
            if (!be.level.isClientSide() && !be.mainNode.isReady()) {
                be.mainNode.create(be.level, be.worldPosition);
            }
        });
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        mainNode.destroy();
    }

    @Override
    public IGridNode getGridNode(Direction dir) {
        return mainNode.getNode();
    }

    @Override
    public IGridNode getActionableNode() {
        return mainNode.getNode();
    }
}
