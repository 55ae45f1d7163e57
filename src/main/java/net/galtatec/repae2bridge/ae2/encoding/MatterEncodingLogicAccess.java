/*
 * Getters and setters for two encoding flags: whether stacked inputs are allowed and whether
 * matter encoding is on.
 */
package net.galtatec.repae2bridge.ae2.encoding;

public interface MatterEncodingLogicAccess {
    void repAe2Bridge$setAllowStackedInputs(boolean allow);
    boolean repAe2Bridge$allowStackedInputs();
    void repAe2Bridge$setMatterEncoding(boolean matterMode);
    boolean repAe2Bridge$isMatterEncoding();
}
