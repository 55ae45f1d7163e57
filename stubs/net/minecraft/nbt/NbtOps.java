// Stand-in for Minecraft's NbtOps: converts between tags and the JSON that the stand-in codecs read and write.
package net.minecraft.nbt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Minecraft's NbtOps is a DynamicOps over tags that codecs encode through; this stub only converts
 * whole trees to and from JSON.
 */
public final class NbtOps {
    private NbtOps() {}

    /** JSON to tag: objects become compounds, arrays lists, booleans bytes, integral numbers ints or longs. */
    public static Tag fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return new CompoundTag();
        }
        if (json.isJsonObject()) {
            CompoundTag tag = new CompoundTag();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonNull()) tag.put(e.getKey(), fromJson(e.getValue()));
            }
            return tag;
        }
        if (json.isJsonArray()) {
            ListTag list = new ListTag();
            for (JsonElement e : json.getAsJsonArray()) list.add(fromJson(e));
            return list;
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) return ByteTag.valueOf(p.getAsBoolean());
        if (p.isString()) return StringTag.valueOf(p.getAsString());
        BigDecimal n = p.getAsBigDecimal();
        try {
            long l = n.longValueExact();
            return l == (int) l ? IntTag.valueOf((int) l) : LongTag.valueOf(l);
        } catch (ArithmeticException notIntegral) {
            return DoubleTag.valueOf(n.doubleValue());
        }
    }

    /** Tag to JSON, the reverse of {@link #fromJson}. */
    public static JsonElement toJson(Tag tag) {
        if (tag == null) return JsonNull.INSTANCE;
        if (tag instanceof CompoundTag c) {
            JsonObject obj = new JsonObject();
            for (String key : c.keySet()) obj.add(key, toJson(c.get(key)));
            return obj;
        }
        if (tag instanceof ListTag l) {
            JsonArray arr = new JsonArray();
            for (Tag t : l) arr.add(toJson(t));
            return arr;
        }
        if (tag instanceof StringTag s) return new JsonPrimitive(s.value());
        // Any nonzero byte becomes JSON true, where Minecraft's conversion writes a byte as a
        // number.
        if (tag instanceof ByteTag b) return new JsonPrimitive(b.value() != 0);
        if (tag instanceof NumericTag n) return new JsonPrimitive(n.box());
        return JsonNull.INSTANCE;
    }
}
