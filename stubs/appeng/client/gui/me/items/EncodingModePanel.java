// Stand-in for AE2's EncodingModePanel: the panel of one encoding mode in the pattern encoding terminal.
package appeng.client.gui.me.items;

import appeng.client.Point;
import appeng.client.gui.ICompositeWidget;

import net.minecraft.client.renderer.Rect2i;

public class EncodingModePanel implements ICompositeWidget {
    private boolean visible;
    private Point position = new Point(0, 0);

    @Override
    public boolean isVisible() { return visible; }

    @Override
    public void setVisible(boolean visible) { this.visible = visible; }

    @Override
    public void setPosition(Point position) { this.position = position; }

    @Override
    public void setSize(int width, int height) { }

    @Override
    public Rect2i getBounds() { return new Rect2i(position.getX(), position.getY(), 124, 66); }
}
