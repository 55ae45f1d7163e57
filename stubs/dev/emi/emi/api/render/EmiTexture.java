// Stand-in for EMI's EmiTexture: a named piece of EMI's widget texture (drawing is a no-op).
package dev.emi.emi.api.render;

public record EmiTexture(String name) {
    public static final EmiTexture EMPTY_ARROW = new EmiTexture("empty_arrow");
}
