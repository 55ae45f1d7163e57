// Stand-in for REI's Widget: one piece of a shown display (drawing is a no-op).
package me.shedaniel.rei.api.client.gui.widgets;

public class Widget {
}
