// Stand-in for AE2's EMI handler of the pattern encoding terminal: EMI's fill button encodes the shown recipe as a processing pattern.
package appeng.integration.modules.emi;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import appeng.api.stacks.GenericStack;
import appeng.integration.modules.itemlists.EncodingHelper;
import appeng.menu.me.items.PatternEncodingTermMenu;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.handler.EmiCraftContext;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

public class EmiEncodePatternHandler implements EmiRecipeHandler<PatternEncodingTermMenu> {
    @Override
    public boolean supportsRecipe(EmiRecipe recipe) {
        return true;
    }

    @Override
    public boolean canCraft(EmiRecipe recipe, EmiCraftContext<PatternEncodingTermMenu> context) {
        return context.getType() == EmiCraftContext.Type.FILL_BUTTON;
    }

    /** Each input's stacks become one slot's alternatives, the outputs the pattern's outputs. */
    @Override
    public boolean craft(EmiRecipe recipe, EmiCraftContext<PatternEncodingTermMenu> context) {
        List<List<GenericStack>> inputs = new ArrayList<>();
        for (EmiIngredient input : recipe.getInputs()) {
            inputs.add(input.getEmiStacks().stream().map(s -> GenericStack.fromItemStack(s.getItemStack())).filter(Objects::nonNull).toList());
        }
        List<GenericStack> outputs = recipe.getOutputs().stream().map(EmiStack::getItemStack).map(GenericStack::fromItemStack).filter(Objects::nonNull).toList();
        EncodingHelper.encodeProcessingRecipe(context.getScreenHandler(), inputs, outputs);
        return true;
    }
}
