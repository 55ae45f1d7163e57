// Stand-in for AE2's Point: an integer screen point.
package appeng.client;

import net.minecraft.client.renderer.Rect2i;

public record Point(int x, int y) {
    public int getX() { return x; }

    public int getY() { return y; }

    public boolean isIn(Rect2i rect) {
        return rect.contains(x, y);
    }
}
