// Stand-in for REI's ScreenRegistry: screen areas that open categories when clicked.
package me.shedaniel.rei.api.client.registry.screen;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;

public interface ScreenRegistry {
    void registerContainerClickArea(Rectangle rectangle, Class<?> screenClass, CategoryIdentifier<?>... categories);
}
