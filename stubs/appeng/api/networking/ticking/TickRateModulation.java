// Stand-in for AE2's TickRateModulation: what a ticked device wants for its next tick.
package appeng.api.networking.ticking;

public enum TickRateModulation {
    /** Stop ticking until woken. */
    SLEEP,
    /** Keep the current rate. */
    SAME,
    /** Tick more often (down to the minimum rate). */
    FASTER
}
