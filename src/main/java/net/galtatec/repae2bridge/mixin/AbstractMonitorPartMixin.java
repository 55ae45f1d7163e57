/*
 * Intercepts item use on an AE2 monitor part before its own handling runs. When the held item maps
 * to a matter key, or is a matter tank, the mixin sets the displayed key itself and cancels the
 * original method. Locked monitors and alternate-use mode fall through untouched. The client side
 * only reports success; the server writes the key, reruns watcher setup and marks the host for
 * saving, in that order.
 */
package net.galtatec.repae2bridge.mixin;

import appeng.api.stacks.AEKey;
import appeng.parts.reporting.AbstractMonitorPart;
import appeng.util.InteractionUtil;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.matter_fluid.MatterStack;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.galtatec.repae2bridge.ae2.MatterKeyConversion;
import net.galtatec.repae2bridge.ae2.ReplicationMatterKey;
import net.galtatec.repae2bridge.ae2.matter.MatterTankItemHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Right-click on an {@link appeng.parts.reporting.AbstractMonitorPart} with a matter item or a matter tank
 * configures a {@link ReplicationMatterKey}. A filled tank selects its matter type; an empty tank cycles
 * through the matter types.
 */
@Mixin(value = AbstractMonitorPart.class, remap = false)
public abstract class AbstractMonitorPartMixin {

    /**
     * Shadowed so the injected handler can rerun watcher setup after it changes the configured
     * key.
     */
    @Shadow
    protected abstract void configureWatchers();

    /**
     * Runs at HEAD: returning without setting a value lets the original onUseItemOn run, while
     * setting any return value cancels it.
     */
    @Inject(method = "onUseItemOn", at = @At("HEAD"), cancellable = true)
    private void repAe2Bridge$matterTankConfigure(
            ItemStack heldItem,
            Player player,
            InteractionHand hand,
            Vec3 pos,
            CallbackInfoReturnable<Boolean> cir) {
        AbstractMonitorPart self = (AbstractMonitorPart) (Object) this;
        if (self.isLocked() || InteractionUtil.isInAlternateUseMode(player)) {
            return;
        }

        // A held item with a direct matter mapping takes priority over the tank checks below; null
        // means no mapping.
        ReplicationMatterKey asMatter = MatterKeyConversion.toMatterKey(heldItem.getItem());
        if (asMatter != null) {
            // The client returns true without changing anything so the interaction is consumed;
            // only the server applies the change.
            if (self.isClientSide()) {
                cir.setReturnValue(true);
                return;
            }
            // An inactive grid node refuses the change, yet returning false still cancels the
            // original handler.
            if (!self.getMainNode().isActive()) {
                cir.setReturnValue(false);
                return;
            }

            self.setConfiguredItem(asMatter);
            configureWatchers();
            self.getHost().markForSave();

            cir.setReturnValue(true);
            return;
        }

        if (!MatterTankItemHelper.isMatterTankItem(heldItem)) {
            return;
        }

        if (self.isClientSide()) {
            cir.setReturnValue(true);
            return;
        }

        if (!self.getMainNode().isActive()) {
            cir.setReturnValue(false);
            return;
        }

        MatterStack contained = MatterTankItemHelper.getContainedMatter(heldItem);
        // A tank counts as filled only when it reports a non-null, non-empty matter stack.
        boolean tankFilled = contained != null && !contained.isEmpty();

        AEKey currentKey = self.getDisplayed();
        AEKey next;
        // A filled tank always selects its own matter type. An empty tank on an unconfigured
        // monitor falls through to the original handler. An empty tank on a monitor showing matter
        // type A moves it to nextMatterType(A). Any other displayed key is replaced by the first
        // matter type.
        if (currentKey == null) {
            if (!tankFilled) {
                return;
            }
            next = ReplicationMatterKey.of(contained.getMatterType());
        } else if (tankFilled) {
            next = ReplicationMatterKey.of(contained.getMatterType());
        } else if (currentKey instanceof ReplicationMatterKey rk) {
            IMatterType nextType = MatterTankItemHelper.nextMatterType(rk.resolveMatterType());
            next = nextType == null ? null : ReplicationMatterKey.of(nextType);
        } else {
            IMatterType first = MatterTankItemHelper.firstMatterType();
            next = first == null ? null : ReplicationMatterKey.of(first);
        }

        // If no matter type is available, the monitor stays unchanged and the click reports
        // failure.
        if (next == null) {
            cir.setReturnValue(false);
            return;
        }

        self.setConfiguredItem(next);
        configureWatchers();
        self.getHost().markForSave();

        cir.setReturnValue(true);
    }
}
