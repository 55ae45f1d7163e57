// Stand-in for EMI's EmiIngredient: one recipe slot's alternatives.
package dev.emi.emi.api.stack;

import java.util.ArrayList;
import java.util.List;

public interface EmiIngredient {
    List<EmiStack> getEmiStacks();

    static EmiIngredient of(List<? extends EmiIngredient> list) {
        List<EmiStack> stacks = new ArrayList<>();
        list.forEach(i -> stacks.addAll(i.getEmiStacks()));
        return () -> stacks;
    }
}
