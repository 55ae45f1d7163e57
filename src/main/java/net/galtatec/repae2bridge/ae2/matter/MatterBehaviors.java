/*
 * Hooks the matter key type into AE2's generic import, export and external-storage strategy
 * registries, and sets how much matter a generic slot holds, so AE2 buses and storage buses can
 * handle matter. A static flag makes register act only on its first call; later calls return at
 * once.
 */
package net.galtatec.repae2bridge.ae2.matter;

import appeng.api.behaviors.ExternalStorageStrategy;
import appeng.api.behaviors.GenericSlotCapacities;
import appeng.api.behaviors.StackExportStrategy;
import appeng.api.behaviors.StackImportStrategy;

import net.galtatec.repae2bridge.ae2.MatterKeyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Registers matter behaviors for AE2 import/export/storage-bus strategies. */
public final class MatterBehaviors {
    private static final Logger LOGGER = LoggerFactory.getLogger(MatterBehaviors.class);
    private static boolean registered;

    private MatterBehaviors() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;

        StackImportStrategy.register(MatterKeyType.INSTANCE, MatterImportStrategy::new);
        StackExportStrategy.register(MatterKeyType.INSTANCE, MatterExportStrategy::new);
        ExternalStorageStrategy.register(MatterKeyType.INSTANCE, MatterExternalStorageStrategy::new);
        // Each generic slot holding matter takes up to 64000 of the key type's amounts.
        GenericSlotCapacities.register(MatterKeyType.INSTANCE, 64000L);
        LOGGER.info("RepAE2Bridge: Registered matter import/export/storage-bus strategies");
    }
}
