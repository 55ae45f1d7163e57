// Stand-in for AE2's ICompositeWidget: a screen part placed by the style that draws and handles input itself.
package appeng.client.gui;

import appeng.client.Point;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.Rect2i;

import org.jetbrains.annotations.Nullable;

public interface ICompositeWidget {
    default boolean isVisible() { return true; }

    default void setVisible(boolean visible) { }

    void setPosition(Point position);

    void setSize(int width, int height);

    Rect2i getBounds();

    default void updateBeforeRender() { }

    default void drawBackgroundLayer(GuiGraphicsExtractor graphics, Rect2i bounds, Point mouse) { }

    default boolean onMouseDown(Point mousePos, int button) { return false; }

    default boolean onMouseWheel(Point mousePos, double delta) { return false; }

    @Nullable
    default Tooltip getTooltip(int mouseX, int mouseY) { return null; }
}
