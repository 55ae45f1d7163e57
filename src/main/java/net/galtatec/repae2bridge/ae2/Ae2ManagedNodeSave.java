/*
 * Save guard for an AE2 managed node: a missing manager or one with no live grid node means skip,
 * which is recorded as a "<scope>_SKIP_AE2" breadcrumb.
 */
package net.galtatec.repae2bridge.ae2;

import appeng.api.networking.IManagedGridNode;

import net.galtatec.repae2bridge.compat.SableCompat;

import org.jetbrains.annotations.Nullable;

public final class Ae2ManagedNodeSave {

    private Ae2ManagedNodeSave() {
    }

    public static boolean shouldSkipSave(@Nullable IManagedGridNode managedNode) {
        return managedNode == null || managedNode.getNode() == null;
    }

    /**
     * True tells the caller to skip the AE2 part of the save; false means the grid node exists.
     */
    public static boolean prepareForSave(@Nullable IManagedGridNode managedNode, String breadcrumbScope) {
        if (shouldSkipSave(managedNode)) {
            SableCompat.breadcrumb(breadcrumbScope + "_SKIP_AE2");
            return true;
        }
        return false;
    }
}
