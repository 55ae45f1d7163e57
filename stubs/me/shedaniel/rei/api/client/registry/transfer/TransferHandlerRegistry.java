// Stand-in for REI's TransferHandlerRegistry: how displays move into menus.
package me.shedaniel.rei.api.client.registry.transfer;

public interface TransferHandlerRegistry {
    void register(TransferHandler handler);
}
