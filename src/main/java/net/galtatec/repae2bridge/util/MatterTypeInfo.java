package net.galtatec.repae2bridge.util;

import com.buuz135.replication.api.IMatterType;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * A registered matter type together with its id in Replication's matter type registry.
 */
public record MatterTypeInfo(IMatterType matterType, @Nullable Identifier registryId) {
}
