// Stand-in for AE2's AbstractMonitorPart: a storage/conversion monitor part showing one configured key.
package appeng.parts.reporting;

import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.parts.AEBasePart;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractMonitorPart extends AEBasePart {
    @Nullable
    private AEKey configuredItem;
    private boolean locked;

    public AbstractMonitorPart(IPartItem<?> partItem) {
        super(partItem);
    }

    public boolean isLocked() {
        return locked;
    }

    @Nullable
    public AEKey getDisplayed() {
        return configuredItem;
    }

    public void setConfiguredItem(@Nullable AEKey key) {
        configuredItem = key;
    }

    /** Re-watches the displayed key in the grid's storage; the stand-in monitor keeps no watchers. */
    protected void configureWatchers() {
    }

    /** Shows the held item (an empty hand clears the monitor) when the node is active. */
    public boolean onUseItemOn(ItemStack heldItem, Player player, InteractionHand hand, Vec3 pos) {
        if (isClientSide()) {
            return true;
        }
        if (locked || !getMainNode().isActive()) {
            return false;
        }
        setConfiguredItem(AEItemKey.of(heldItem));
        configureWatchers();
        getHost().markForSave();
        return true;
    }
}
