/*
 * Intercepts both entry points of AE2's EMI pattern-encoding handler at HEAD. resolveFoundry first
 * decides whether the recipe is a Matter Foundry recipe. If it is not, the injection sets no value
 * and AE2's own code runs. For foundry recipes, canCraft reports true only for the fill button.
 * craft either refuses other context types with false, or encodes the recipe and reports true.
 */
package net.galtatec.repae2bridge.mixin;

import appeng.integration.modules.emi.EmiEncodePatternHandler;
import appeng.menu.me.items.PatternEncodingTermMenu;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.handler.EmiCraftContext;

import net.minecraft.world.item.crafting.RecipeHolder;
import net.galtatec.repae2bridge.compat.FoundryPatternEncoding;
import net.galtatec.repae2bridge.compat.emi.MatterFoundryEmiRecipe;
import net.galtatec.repae2bridge.recipe.MatterFoundryRecipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets AE2's {@link EmiEncodePatternHandler} handle Matter Foundry recipes: only the fill button
 * is supported, and it encodes the recipe into the pattern terminal via
 * {@link FoundryPatternEncoding}. Other recipes are left to AE2.
 */
@Mixin(value = EmiEncodePatternHandler.class, remap = false)
public abstract class EmiEncodePatternHandlerMixin {

    @Inject(method = "canCraft", at = @At("HEAD"), cancellable = true)
    private void repAe2Bridge$canCraftFoundry(EmiRecipe recipe,
                                              EmiCraftContext<PatternEncodingTermMenu> context,
                                              CallbackInfoReturnable<Boolean> cir) {
        MatterFoundryRecipe foundry = resolveFoundry(recipe);
        if (foundry == null) return;
        // Any other context type reports the foundry recipe as not craftable.
        cir.setReturnValue(context.getType() == EmiCraftContext.Type.FILL_BUTTON);
    }

    @Inject(method = "craft", at = @At("HEAD"), cancellable = true)
    private void repAe2Bridge$craftFoundry(EmiRecipe recipe,
                                           EmiCraftContext<PatternEncodingTermMenu> context,
                                           CallbackInfoReturnable<Boolean> cir) {
        MatterFoundryRecipe foundry = resolveFoundry(recipe);
        if (foundry == null) return;
        // Follows the same rule as canCraft, so a request that is not from the fill button never
        // reaches the encoder.
        if (context.getType() != EmiCraftContext.Type.FILL_BUTTON) {
            cir.setReturnValue(false);
            return;
        }
        PatternEncodingTermMenu menu = context.getScreenHandler();
        FoundryPatternEncoding.encodeToTerminal(menu, foundry);
        cir.setReturnValue(true);
    }

    @org.jetbrains.annotations.Nullable
    private static MatterFoundryRecipe resolveFoundry(EmiRecipe recipe) {
        if (recipe instanceof MatterFoundryEmiRecipe foundryRecipe) {
            return foundryRecipe.getRecipe();
        }
        RecipeHolder<?> backing = recipe.getBackingRecipe();
        if (backing != null && backing.value() instanceof MatterFoundryRecipe foundry) {
            return foundry;
        }
        return null;
    }
}
