// Stand-in for AE2's encoded processing pattern data: the input and output stacks kept on a pattern item.
package appeng.api.crafting;

import appeng.api.stacks.GenericStack;

import java.util.List;

public record EncodedProcessingPattern(List<GenericStack> sparseInputs, List<GenericStack> sparseOutputs) {
    public EncodedProcessingPattern {
        sparseInputs = java.util.Collections.unmodifiableList(new java.util.ArrayList<>(sparseInputs));
        sparseOutputs = java.util.Collections.unmodifiableList(new java.util.ArrayList<>(sparseOutputs));
    }
}
