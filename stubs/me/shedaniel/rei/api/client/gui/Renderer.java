// Stand-in for REI's Renderer: something REI can draw, e.g. a category icon.
package me.shedaniel.rei.api.client.gui;

public interface Renderer {
}
