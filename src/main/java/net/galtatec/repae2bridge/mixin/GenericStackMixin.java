/*
 * Post-processes GenericStack.fromItemStack so that stacks recognised by the conversion are
 * returned in converted form; all other results pass through unchanged.
 */
package net.galtatec.repae2bridge.mixin;

import appeng.api.stacks.GenericStack;

import net.minecraft.world.item.ItemStack;
import net.galtatec.repae2bridge.ae2.MatterKeyConversion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Converts the result of {@link GenericStack#fromItemStack} through {@link MatterKeyConversion#convert},
 * replacing it when the conversion yields a different stack.
 */
@Mixin(value = GenericStack.class, remap = false)
public abstract class GenericStackMixin {

    /**
     * Injects at RETURN so the original builds the stack first; a null result is passed through
     * untouched.
     */
    @Inject(method = "fromItemStack", at = @At("RETURN"), cancellable = true)
    private static void repAe2Bridge$convertMatterItem(
            ItemStack stack,
            CallbackInfoReturnable<GenericStack> cir) {
        GenericStack current = cir.getReturnValue();
        if (current == null) {
            return;
        }
        GenericStack converted = MatterKeyConversion.convert(current);
        // Uses reference comparison: an unchanged instance keeps the original result, and a null
        // conversion never overwrites it.
        if (converted != null && converted != current) {
            cir.setReturnValue(converted);
        }
    }
}
