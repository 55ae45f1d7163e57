// Stand-in for AE2's ActionItems: the actions of AE2's action buttons.
package appeng.api.config;

public enum ActionItems {
    S_CYCLE_PROCESSING_OUTPUT
}
