// Stand-in for NeoForge's IFluidHandler: only its FluidAction (simulate or execute) is used.
package net.neoforged.neoforge.fluids.capability;

public interface IFluidHandler {
    enum FluidAction {
        EXECUTE,
        SIMULATE;

        public boolean execute() {
            return this == EXECUTE;
        }

        public boolean simulate() {
            return this == SIMULATE;
        }
    }
}
