// Stand-in for REI's Rectangle: a screen area.
package me.shedaniel.math;

/**
 * Final fields here; REI's Rectangle fields can change.
 */
public class Rectangle {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
