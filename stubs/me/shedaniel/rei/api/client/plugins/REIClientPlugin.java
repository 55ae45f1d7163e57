// Stand-in for REI's REIClientPlugin: the client registration steps REI calls on each plugin, in this order.
package me.shedaniel.rei.api.client.plugins;

import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.client.registry.screen.ScreenRegistry;
import me.shedaniel.rei.api.client.registry.transfer.TransferHandlerRegistry;

/**
 * Only five of REI's client hooks are declared here; REI's interface has more.
 */
public interface REIClientPlugin {
    default void registerEntries(EntryRegistry registry) {
    }

    default void registerCategories(CategoryRegistry registry) {
    }

    default void registerDisplays(DisplayRegistry registry) {
    }

    default void registerScreens(ScreenRegistry registry) {
    }

    default void registerTransferHandlers(TransferHandlerRegistry registry) {
    }
}
