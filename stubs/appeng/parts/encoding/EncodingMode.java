// Stand-in for AE2's EncodingMode: the pattern encoding terminal's modes.
package appeng.parts.encoding;

public enum EncodingMode {
    CRAFTING,
    PROCESSING,
    SMITHING_TABLE,
    STONECUTTING
}
