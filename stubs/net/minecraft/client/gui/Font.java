// Stand-in for Minecraft's Font: the client's text renderer (drawing is not rebuilt).
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;
}
