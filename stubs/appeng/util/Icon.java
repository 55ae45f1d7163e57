// Stand-in for AE2's Icon: the icons of AE2's GUI buttons (named only).
package appeng.util;

public enum Icon {
    CONDENSER_OUTPUT_TRASH, CYCLE_PROCESSING_OUTPUT, PRIORITY
}
