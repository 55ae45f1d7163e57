// Stand-in for REI's REICommonPlugin: the registration steps REI calls on both sides.
package me.shedaniel.rei.api.common.plugins;

import me.shedaniel.rei.api.common.transfer.info.stack.SlotAccessorRegistry;

public interface REICommonPlugin {
    default void registerSlotAccessors(SlotAccessorRegistry registry) {
    }
}
