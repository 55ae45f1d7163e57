// Stand-in for AE2's StackSizeRenderer: draws a stack-size label (a no-op here).
package appeng.client.gui.me.common;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class StackSizeRenderer {
    private StackSizeRenderer() {
    }

    public static void renderSizeLabel(GuiGraphicsExtractor graphics, Font font, float x, float y, String text) {
    }
}
