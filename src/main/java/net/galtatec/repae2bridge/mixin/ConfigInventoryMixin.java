package net.galtatec.repae2bridge.mixin;

import appeng.api.stacks.GenericStack;
import appeng.util.ConfigInventory;

import net.galtatec.repae2bridge.ae2.MatterKeyConversion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Converts every stack set into a {@link ConfigInventory} through {@link MatterKeyConversion#convert},
 * so matter items are stored as matter-key stacks.
 */
@Mixin(value = ConfigInventory.class, remap = false)
public abstract class ConfigInventoryMixin {

    /**
     * Replaces the first GenericStack argument before setStack's body runs, so every write into a
     * ConfigInventory goes through the conversion.
     */
    @ModifyVariable(
            method = "setStack",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0)
    private GenericStack repAe2Bridge$convertMatterStack(GenericStack stack) {
        return MatterKeyConversion.convert(stack);
    }
}
