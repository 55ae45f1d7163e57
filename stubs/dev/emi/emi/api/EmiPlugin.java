// Stand-in for EMI's EmiPlugin: EMI calls register on each plugin at every reload.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}
