package net.galtatec.repae2bridge.ae2;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.IMatterType;

import java.util.Objects;

import net.minecraft.resources.Identifier;
import net.galtatec.repae2bridge.util.MatterTypeInfo;
import net.galtatec.repae2bridge.util.MatterTypeUtil;

import org.jetbrains.annotations.Nullable;

/**
 * AE2 key for one Replication matter type. Only the matter type's registry id is kept, so two keys
 * for the same type are equal even when they are different instances.
 */
public final class ReplicationMatterKey extends AEKey {

    private final Identifier matterId;

    private ReplicationMatterKey(Identifier matterId) {
        this.matterId = Objects.requireNonNull(matterId);
    }

    /**
     * Returns null for null, for EMPTY, while the matter registry is unavailable, and for a type
     * that is not registered. Every caller checks for null.
     */
    @Nullable
    public static ReplicationMatterKey of(@Nullable IMatterType type) {
        MatterTypeInfo info = MatterTypeUtil.getMatterInfo(type);
        if (info == null || info.registryId() == null) {
            return null;
        }
        return new ReplicationMatterKey(info.registryId());
    }

    /**
     * Looks the id up again on every call. Null once the registry is gone or no longer has the id.
     */
    @Nullable
    public IMatterType resolveMatterType() {
        if (ReplicationRegistry.MATTER_TYPES_REGISTRY == null) {
            return null;
        }
        return ReplicationRegistry.MATTER_TYPES_REGISTRY.getValue(matterId);
    }

    /** The matter type's id, for example replication:earth. */
    public Identifier getRegistryId() {
        return matterId;
    }

    @Override
    public AEKeyType getType() {
        return MatterKeyType.INSTANCE;
    }

    @Override
    public Identifier getId() {
        return matterId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof ReplicationMatterKey other && matterId.equals(other.matterId);
    }

    @Override
    public int hashCode() {
        return matterId.hashCode();
    }

    @Override
    public String toString() {
        return "ReplicationMatterKey{" + matterId + "}";
    }
}
