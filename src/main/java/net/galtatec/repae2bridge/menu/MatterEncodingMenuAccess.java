/*
 * Declares menu hooks for a matter encoding mode: reading and setting the mode, previewing
 * outputs, cycling them when allowed, and keeping the input amount visible.
 */
package net.galtatec.repae2bridge.menu;

import appeng.api.stacks.GenericStack;

import java.util.List;

public interface MatterEncodingMenuAccess {
    boolean repAe2Bridge$isMatterMode();

    void repAe2Bridge$setMatterMode(boolean matterMode);

    List<GenericStack> repAe2Bridge$getMatterPreviewOutputs();

    void repAe2Bridge$cycleMatterOutputs();

    boolean repAe2Bridge$canCycleMatterOutputs();

    void repAe2Bridge$ensureMatterInputAmountVisible();
}
