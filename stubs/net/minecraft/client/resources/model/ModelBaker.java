// Stand-in for Minecraft's ModelBaker: what a model bakes itself with.
package net.minecraft.client.resources.model;

import net.minecraft.client.resources.model.sprite.MaterialBaker;

@FunctionalInterface
public interface ModelBaker {
    MaterialBaker materials();
}
