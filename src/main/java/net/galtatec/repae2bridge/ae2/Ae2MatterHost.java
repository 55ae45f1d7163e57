/*
 * Per-matter-type storage contract for AE2 access: read amount and free space, insert or extract
 * with a simulate flag, and report changes.
 */
package net.galtatec.repae2bridge.ae2;

import com.buuz135.replication.api.IMatterType;

public interface Ae2MatterHost {

    long getAe2MatterAmount(IMatterType type);

    long getAe2MatterFreeSpace(IMatterType type);

    long insertAe2Matter(IMatterType type, long amount, boolean simulate);

    long extractAe2Matter(IMatterType type, long amount, boolean simulate);

    void notifyAe2MatterChanged(IMatterType type);
}
