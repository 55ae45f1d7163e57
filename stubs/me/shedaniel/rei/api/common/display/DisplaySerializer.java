// Stand-in for REI's DisplaySerializer: writes a display for the network (a type only here).
package me.shedaniel.rei.api.common.display;

public interface DisplaySerializer<T extends Display> {
}
