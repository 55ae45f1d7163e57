/*
 * Adds two flags to AE2's pattern encoding logic: whether matter encoding is on and whether
 * stacked input amounts are allowed. While either flag is set, fixCraftingRecipes is skipped.
 * While matter encoding is on, a PROCESSING mode request is redirected to STONECUTTING. Only the
 * matter flag is written to saved data, and on load the stacked flag is reset to match it.
 */
package net.galtatec.repae2bridge.mixin;

import appeng.parts.encoding.EncodingMode;
import appeng.parts.encoding.PatternEncodingLogic;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.galtatec.repae2bridge.ae2.encoding.MatterEncodingLogicAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tracks the matter encoding state of AE2's pattern encoding logic and persists it to NBT.
 */
@Mixin(value = PatternEncodingLogic.class, remap = false)
public abstract class PatternEncodingLogicMixin implements MatterEncodingLogicAccess {

    @Shadow
    public abstract void saveChanges();

    /**
     * The setter and load keep this in step with the matter flag, but the access interface can
     * also toggle it alone.
     */
    @Unique
    private boolean repAe2Bridge$allowStackedInputs;

    @Unique
    private boolean repAe2Bridge$matterEncoding;

    @Override
    public void repAe2Bridge$setAllowStackedInputs(boolean allow) {
        this.repAe2Bridge$allowStackedInputs = allow;
    }

    @Override
    public boolean repAe2Bridge$allowStackedInputs() {
        return this.repAe2Bridge$allowStackedInputs;
    }

    @Override
    public void repAe2Bridge$setMatterEncoding(boolean matterEncoding) {
        // Only a real change calls saveChanges. Either way the stacked flag is forced to the new
        // value, so setMatterEncoding(true) when already true still re-enables stacked inputs.
        if (this.repAe2Bridge$matterEncoding != matterEncoding) {
            this.repAe2Bridge$matterEncoding = matterEncoding;
            this.repAe2Bridge$allowStackedInputs = matterEncoding;
            this.saveChanges();
        } else {
            this.repAe2Bridge$allowStackedInputs = matterEncoding;
        }
    }

    @Override
    public boolean repAe2Bridge$isMatterEncoding() {
        return this.repAe2Bridge$matterEncoding;
    }

    /**
     * Cancelling at the head skips AE2's fixCraftingRecipes entirely while either flag is set.
     */
    @Inject(method = "fixCraftingRecipes", at = @At("HEAD"), cancellable = true)
    private void repAe2Bridge$skipClampForMatterAmounts(CallbackInfo ci) {
        if (this.repAe2Bridge$allowStackedInputs || this.repAe2Bridge$matterEncoding) {
            ci.cancel();
        }
    }

    /**
     * Rewrites the argument before setMode runs. With matter encoding on, PROCESSING becomes
     * STONECUTTING, and every other mode passes through.
     */
    @ModifyVariable(method = "setMode", at = @At("HEAD"), argsOnly = true)
    private EncodingMode repAe2Bridge$keepMatterTabOnProcessingPattern(EncodingMode mode) {
        if (this.repAe2Bridge$matterEncoding && mode == EncodingMode.PROCESSING) {
            return EncodingMode.STONECUTTING;
        }
        return mode;
    }

    @Inject(method = "writeToNBT", at = @At("RETURN"))
    private void repAe2Bridge$writeMatterEncoding(ValueOutput data, CallbackInfo ci) {
        data.putBoolean("repAe2BridgeMatterEncoding", this.repAe2Bridge$matterEncoding);
    }

    @Inject(method = "readFromNBT", at = @At("RETURN"))
    private void repAe2Bridge$readMatterEncoding(ValueInput data, CallbackInfo ci) {
        // Data lacking the key reads as false, which turns both flags off.
        this.repAe2Bridge$matterEncoding = data.getBooleanOr("repAe2BridgeMatterEncoding", false);
        this.repAe2Bridge$allowStackedInputs = this.repAe2Bridge$matterEncoding;
    }
}
