package net.galtatec.repae2bridge.mixin;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEKeyType;
import appeng.api.util.KeyTypeSelection;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.galtatec.repae2bridge.ae2.MatterKeyType;
import net.galtatec.repae2bridge.component.ModDataComponents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Enable Matter on legacy terminals once: if the stack still has component key-type data
 * and Matter was never selected for that terminal, turn it on and mark the stack as migrated.
 * After that the player can disable it normally; we do not force it on again.
 *
 * NOTE: This mixes into AE2's {@link KeyTypeSelection} to inject Matter support
 * after {@code forStack} has built the selection.
 */
@Mixin(value = KeyTypeSelection.class)
public abstract class KeyTypeSelectionMixin {

    /**
     * Injected at RETURN so the selection built by forStack exists and can be changed.
     */
    @Inject(
            method = "forStack(Lnet/minecraft/world/item/ItemStack;Ljava/util/function/Predicate;)Lappeng/api/util/KeyTypeSelection;",
            at = @At("RETURN")
    )
    private static void repae2bridge$enableMatterByDefaultOnLegacyTerminals(
            ItemStack stack,
            Predicate<AEKeyType> allowKeyType,
            CallbackInfoReturnable<KeyTypeSelection> cir
    ) {
        if (stack == null || stack.isEmpty()) {
            return;
        }

        Boolean migrated = stack.get(ModDataComponents.KEY_TYPES_MIGRATED.get());
        if (Boolean.TRUE.equals(migrated)) {
            return;
        }

        var keyTypes = stack.get(AEComponents.ENABLED_KEY_TYPES);
        // Without stored key types there is nothing to migrate, and no marker is written.
        if (keyTypes == null) {
            return;
        }

        // Matter already stored means it was selected before, so only record the migration and
        // leave the selection unchanged.
        if (keyTypes.contains(MatterKeyType.INSTANCE)) {
            stack.set(ModDataComponents.KEY_TYPES_MIGRATED.get(), true);
            return;
        }

        KeyTypeSelection selection = cir.getReturnValue();
        if (selection == null) {
            return;
        }

        // Only when this selection offers Matter; otherwise the stack stays unmarked, so a later
        // call that allows Matter can still migrate it.
        if (!selection.enabled().containsKey(MatterKeyType.INSTANCE)) {
            return;
        }

        selection.setEnabled(MatterKeyType.INSTANCE, true);
        // Marking here makes later calls return early, so a player's later disable is not undone.
        stack.set(ModDataComponents.KEY_TYPES_MIGRATED.get(), true);
    }
}
