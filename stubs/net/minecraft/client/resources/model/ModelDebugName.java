// Stand-in for Minecraft's ModelDebugName: a name for a model in errors and logs.
package net.minecraft.client.resources.model;

@FunctionalInterface
public interface ModelDebugName {
    String debugName();
}
