// Stand-in for AE2's Scrollbar: a scroll position within a range, moved by the mouse wheel.
package appeng.client.gui.widgets;

import appeng.client.Point;
import appeng.client.gui.ICompositeWidget;

import net.minecraft.client.renderer.Rect2i;

public class Scrollbar implements ICompositeWidget {
    public static final Style SMALL = new Style();
    public static final Style BIG = new Style();

    /**
     * Empty here; AE2's style holds the bar's sizes and sprites.
     */
    public static final class Style {
    }

    private int min;
    private int max;
    private int currentScroll;
    private boolean visible = true;
    private boolean captureMouseWheel = true;
    private Rect2i bounds = new Rect2i(0, 0, 0, 0);

    /**
     * pageSize is ignored here; AE2 keeps it to scroll one page at a time.
     */
    public void setRange(int min, int max, int pageSize) {
        this.min = min;
        this.max = max;
        currentScroll = Math.max(min, Math.min(max, currentScroll));
    }

    public int getCurrentScroll() {
        return currentScroll;
    }

    public void setCaptureMouseWheel(boolean captureMouseWheel) {
        this.captureMouseWheel = captureMouseWheel;
    }

    @Override
    public boolean onMouseWheel(Point mousePos, double delta) {
        if (!visible || delta == 0) {
            return false;
        }
        currentScroll = Math.max(min, Math.min(max, currentScroll - (int) Math.signum(delta)));
        return true;
    }

    @Override
    public boolean isVisible() { return visible; }

    @Override
    public void setVisible(boolean visible) { this.visible = visible; }

    @Override
    public void setPosition(Point position) {
        bounds = new Rect2i(position.getX(), position.getY(), bounds.getWidth(), bounds.getHeight());
    }

    @Override
    public void setSize(int width, int height) {
        bounds = new Rect2i(bounds.getX(), bounds.getY(), width, height);
    }

    @Override
    public Rect2i getBounds() { return bounds; }
}
