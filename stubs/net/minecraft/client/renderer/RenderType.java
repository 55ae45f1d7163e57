// Stand-in for Minecraft's RenderType: how submitted geometry is drawn (named only).
package net.minecraft.client.renderer;

public class RenderType {
    private final String name;

    public RenderType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
