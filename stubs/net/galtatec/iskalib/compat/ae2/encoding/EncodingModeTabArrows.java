// Stand-in for iskalib's EncodingModeTabArrows: up/down arrows for the pattern terminal's encoding-mode tabs (placing them is drawing-only here).
package net.galtatec.iskalib.compat.ae2.encoding;

import appeng.client.gui.me.items.PatternEncodingTermScreen;
import appeng.client.gui.widgets.TabButton;

import java.util.List;

import net.minecraft.client.gui.components.Button;

public final class EncodingModeTabArrows {
    public record Arrows(Button up, Button down) {
    }

    private EncodingModeTabArrows() {
    }

    /** iskalib is part of the stand-in game, so the arrows are available. */
    public static boolean isAvailable() {
        return true;
    }

    public static Arrows attach(PatternEncodingTermScreen<?> screen, List<TabButton> tabs) {
        return new Arrows(new Button(b -> { }), new Button(b -> { }));
    }

    public static void registerExtraTab(PatternEncodingTermScreen<?> screen, TabButton tab) {
    }

    public static void layout(PatternEncodingTermScreen<?> screen) {
    }
}
