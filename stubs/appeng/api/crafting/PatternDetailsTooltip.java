// Stand-in for AE2's PatternDetailsTooltip: the lines a pattern shows (method, properties, inputs, outputs).
package appeng.api.crafting;

import appeng.api.stacks.GenericStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Collects a pattern's output method, added properties, inputs and outputs, and hands them out as
 * read-only views. Each input is counted from its first option times its multiplier, and an input
 * with no options is skipped.
 */
public final class PatternDetailsTooltip {
    public static final Component OUTPUT_TEXT_PRODUCES = Component.translatable("gui.ae2.Produces");

    private final Component outputMethod;
    private final List<Component> properties = new ArrayList<>();
    private final List<GenericStack> inputs = new ArrayList<>();
    private final List<GenericStack> outputs = new ArrayList<>();

    public PatternDetailsTooltip(Component outputMethod) {
        this.outputMethod = outputMethod;
    }

    public void addProperty(Component description) {
        properties.add(description);
    }

    /** Adds each input's first option (amount times multiplier) and every output. */
    public void addInputsAndOutputs(IPatternDetails details) {
        for (var input : details.getInputs()) {
            var options = input.getPossibleInputs();
            if (options.length > 0) {
                inputs.add(new GenericStack(options[0].what(), options[0].amount() * input.getMultiplier()));
            }
        }
        outputs.addAll(details.getOutputs());
    }

    public Component getOutputMethod() {
        return outputMethod;
    }

    public List<Component> getProperties() {
        return Collections.unmodifiableList(properties);
    }

    public List<GenericStack> getInputs() {
        return Collections.unmodifiableList(inputs);
    }

    public List<GenericStack> getOutputs() {
        return Collections.unmodifiableList(outputs);
    }
}
