// Stand-in for AE2's AECableType: how a cable looks where it meets a block.
package appeng.api.util;

public enum AECableType {
    NONE,
    SMART
}
