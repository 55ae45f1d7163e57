// Stand-in for Minecraft's StringRepresentable: a value with a stable lowercase name (enum property values, codecs).
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
