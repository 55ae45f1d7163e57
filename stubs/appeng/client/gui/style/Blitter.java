// Stand-in for AE2's Blitter: a source rectangle of a GUI texture drawn at a destination (drawing is a no-op).
package appeng.client.gui.style;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class Blitter {
    private final String texture;
    private int srcX;
    private int srcY;
    private int srcWidth;
    private int srcHeight;
    private int destX;
    private int destY;

    private Blitter(String texture) {
        this.texture = texture;
    }

    public static Blitter texture(String file) {
        return new Blitter(file);
    }

    public Blitter copy() {
        Blitter b = new Blitter(texture);
        b.srcX = srcX;
        b.srcY = srcY;
        b.srcWidth = srcWidth;
        b.srcHeight = srcHeight;
        return b;
    }

    public Blitter src(int x, int y, int width, int height) {
        srcX = x;
        srcY = y;
        srcWidth = width;
        srcHeight = height;
        return this;
    }

    public Blitter dest(int x, int y) {
        destX = x;
        destY = y;
        return this;
    }

    public int getSrcWidth() { return srcWidth; }

    public int getSrcHeight() { return srcHeight; }

    public void blit(GuiGraphicsExtractor graphics) {
    }
}
