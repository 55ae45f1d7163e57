// Stand-in for Minecraft's UUIDUtil: the UUID codec (written as its string form).
package net.minecraft.core;

import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.UUID;

public final class UUIDUtil {
    private UUIDUtil() {}

    public static final Codec<UUID> CODEC = Codec.of(json -> {
        try {
            return DataResult.success(UUID.fromString(json.getAsString()));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Not a UUID: " + json);
        }
    }, uuid -> DataResult.success(new JsonPrimitive(uuid.toString())));
}
