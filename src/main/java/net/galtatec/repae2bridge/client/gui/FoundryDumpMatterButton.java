/*
 * AE2 icon button for the Matter Foundry screen that shows the condenser trash icon with a
 * two-line tooltip. When pressed, it runs the callback supplied by the screen, and that callback
 * alone decides what is discarded.
 */
package net.galtatec.repae2bridge.client.gui;

import appeng.client.gui.widgets.IconButton;
import appeng.util.Icon;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Trash icon button to discard stored matter from the Matter Foundry.
 */
public class FoundryDumpMatterButton extends IconButton {

    public FoundryDumpMatterButton(Runnable onPress) {
        super(btn -> onPress.run());
        setMessage(Component.translatable("gui.rep_ae2_bridge.matter_foundry.dump"));
    }

    @Override
    protected Icon getIcon() {
        return Icon.CONDENSER_OUTPUT_TRASH;
    }

    @Override
    public List<Component> getTooltipMessage() {
        return List.of(
                Component.translatable("gui.rep_ae2_bridge.matter_foundry.dump"),
                Component.translatable("gui.rep_ae2_bridge.matter_foundry.dump.desc"));
    }
}
