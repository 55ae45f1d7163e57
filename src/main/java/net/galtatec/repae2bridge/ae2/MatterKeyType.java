package net.galtatec.repae2bridge.ae2;

import appeng.api.stacks.AEKeyType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * AE2 key type of {@link ReplicationMatterKey}. It must be registered with AE2 before the key type
 * shows up in terminals, buses and cells.
 */
public final class MatterKeyType extends AEKeyType {

    public static final MatterKeyType INSTANCE = new MatterKeyType();

    private MatterKeyType() {
        super(Identifier.fromNamespaceAndPath("rep_ae2_bridge", "matter"), ReplicationMatterKey.class,
                Component.translatable("gui.rep_ae2_bridge.matter"));
    }

    /**
     * Buses move matter in steps of 100 units per operation.
     */
    @Override
    public int getAmountPerOperation() {
        return 100;
    }
}
