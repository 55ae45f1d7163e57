// Stand-in for AE2's CableBusBlockEntity: a cable block holding parts on its sides; its cable node joins neighbours and parts.
package appeng.blockentity.networking;

import appeng.core.definitions.AEBlocks;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The cable's node is created on the first server tick, exposed on every side without a part;
 * each part's node is connected to it. Parts are added with addPart (placing a part item).
 * Each part is saved under its side's name with its item id.
 */
public class CableBusBlockEntity extends BlockEntity implements IPartHost, IInWorldGridNodeHost {
    public static final BlockEntityType<CableBusBlockEntity> TYPE = new BlockEntityType<>(CableBusBlockEntity::new, AEBlocks.CABLE_BUS.block());

    private final Map<Direction, IPart> parts = new EnumMap<>(Direction.class);
    private final IManagedGridNode cableNode = GridHelper.createManagedNode(this, new IGridNodeListener<CableBusBlockEntity>() {
        @Override
        public void onSaveChanges(CableBusBlockEntity owner, IGridNode node) {
            owner.setChanged();
        }
    }).setInWorldNode(true).setIdlePowerUsage(0).setTagName("cable");
    private boolean inWorld;

    public CableBusBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    /** Places a new part of the item on the side; null if the side is taken. */
    @Nullable
    public <T extends IPart> T addPart(IPartItem<T> partItem, Direction side) {
        if (parts.containsKey(side)) {
            return null;
        }
        T part = partItem.createPart();
        parts.put(side, part);
        part.setPartHostInfo(side, this, this);
        updateExposedSides();
        if (inWorld) {
            joinPart(part);
        }
        setChanged();
        return part;
    }

    /** Removes the part on the side (its node leaves the grid); the removed part or null. */
    @Nullable
    public IPart removePart(Direction side) {
        IPart part = parts.remove(side);
        if (part != null) {
            if (inWorld) {
                part.removeFromWorld();
            }
            updateExposedSides();
            setChanged();
        }
        return part;
    }

    private void updateExposedSides() {
        EnumSet<Direction> free = EnumSet.allOf(Direction.class);
        free.removeAll(parts.keySet());
        cableNode.setExposedOnSides(free);
    }

    private void joinPart(IPart part) {
        part.addToWorld();
        IGridNode partNode = part.getGridNode();
        IGridNode center = cableNode.getNode();
        if (partNode != null && center != null) {
            GridHelper.createConnection(center, partNode);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        for (Map.Entry<Direction, IPart> e : parts.entrySet()) {
            Identifier id = BuiltInRegistries.ITEM.getKey(e.getValue().getPartItem().asItem());
            if (id != null) {
                ValueOutput out = output.child(e.getKey().getSerializedName());
                out.putString("id", id.toString());
                e.getValue().writeToNBT(out);
            }
        }
    }

    /** Parts are made from their saved item and data; they join the world on the first tick. */
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        for (Direction side : Direction.values()) {
            input.child(side.getSerializedName()).ifPresent(in -> {
                if (!parts.containsKey(side) && BuiltInRegistries.ITEM.getValue(Identifier.tryParse(in.getStringOr("id", "")))
                        instanceof IPartItem<?> item) {
                    IPart part = item.createPart();
                    part.setPartHostInfo(side, this, this);
                    part.readFromNBT(in);
                    parts.put(side, part);
                }
            });
        }
        updateExposedSides();
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        GridHelper.onFirstTick(this, CableBusBlockEntity::onReady);
    }

    private void onReady() {
        if (level == null || level.isClientSide() || inWorld) {
            return;
        }
        inWorld = true;
        cableNode.create(level, worldPosition);
        for (IPart part : parts.values()) {
            joinPart(part);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (inWorld) {
            inWorld = false;
            for (IPart part : parts.values()) {
                part.removeFromWorld();
            }
            cableNode.destroy();
        }
    }

    @Override
    @Nullable
    public IPart getPart(@Nullable Direction side) {
        return side == null ? null : parts.get(side);
    }

    @Override
    public void markForSave() {
        setChanged();
    }

    @Override
    public BlockEntity getBlockEntity() {
        return this;
    }

    /** The cable node, except on a side covered by a part. */
    @Override
    @Nullable
    public IGridNode getGridNode(Direction dir) {
        return parts.containsKey(dir) ? null : cableNode.getNode();
    }
}
