// Stand-in for Minecraft's ItemStack: an item, a count and its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** A non-empty stack: its item id, count and the components whose type is registered with a codec. */
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::read, ItemStack::write);
    /** Like CODEC, but an empty stack is written as an empty object and read back as EMPTY. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.of(
            json -> json.isJsonObject() && json.getAsJsonObject().size() == 0 ? DataResult.success(EMPTY) : read(json),
            stack -> stack.isEmpty() ? DataResult.success(new JsonObject()) : write(stack));

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = this.item == null ? new HashMap<>() : new HashMap<>(this.item.defaultComponents());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new HashMap<>(components);
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int n) { setCount(count + n); }

    public void shrink(int n) { setCount(count - n); }

    /**
     * Takes the item's default, or 64 when empty, whereas Minecraft reads the stack's max stack
     * size component, so changing that component has no effect here.
     */
    public int getMaxStackSize() { return isEmpty() ? 64 : item.getDefaultMaxStackSize(); }

    public boolean isStackable() { return getMaxStackSize() > 1; }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components);
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        c.setCount(n);
        return c;
    }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return BuiltInRegistries.ITEM.isInTag(tag, getItem()); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (value == null) {
            return (T) components.remove(type);
        }
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> op) {
        T value = op.apply(getOrDefault(type, fallback));
        set(type, value);
        return value;
    }

    public Map<DataComponentType<?>, Object> getComponents() { return components; }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        // Falls back straight to the item's translation key, whereas Minecraft checks the item
        // name component first.
        return custom != null ? custom : Component.translatable(getItem().getDescriptionId());
    }

    public Component getDisplayName() {
        // Keeps only the plain text in brackets, whereas Minecraft's display name stays a styled
        // component with the rarity colour and a hover showing the item.
        return Component.literal("[" + getHoverName().getString() + "]");
    }

    private static DataResult<ItemStack> read(JsonElement json) {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("id")) {
            return DataResult.error(() -> "Not an item stack: " + json);
        }
        JsonObject obj = json.getAsJsonObject();
        Identifier id = Identifier.tryParse(obj.get("id").getAsString());
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return DataResult.error(() -> "Unknown item: " + obj.get("id"));
        }
        // Any count is read, and component types that are unregistered or have no codec are
        // skipped, whereas Minecraft's codec limits the count to 1 through 99 and rejects unknown
        // components.
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id), obj.has("count") ? obj.get("count").getAsInt() : 1);
        if (obj.has("components")) {
            for (Map.Entry<String, JsonElement> e : obj.getAsJsonObject("components").entrySet()) {
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(e.getKey()));
                if (type != null && type.codec() != null) {
                    stack.components.put(type, type.codec().parse(e.getValue()).getOrThrow());
                }
            }
        }
        return DataResult.success(stack);
    }

    @SuppressWarnings("unchecked")
    private static DataResult<JsonElement> write(ItemStack stack) {
        JsonObject obj = new JsonObject();
        obj.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        obj.addProperty("count", stack.getCount());
        JsonObject components = new JsonObject();
        // Writes every component, item defaults included, whereas Minecraft writes only the
        // changes from the item's defaults.
        for (Map.Entry<DataComponentType<?>, Object> e : stack.components.entrySet()) {
            Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
            Codec<Object> codec = (Codec<Object>) e.getKey().codec();
            if (id != null && codec != null) {
                components.add(id.toString(), codec.encodeStart(e.getValue()).getOrThrow());
            }
        }
        if (components.size() > 0) {
            obj.add("components", components);
        }
        return DataResult.success(obj);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return stack.isEmpty() ? 0 : Objects.hash(stack.item, stack.components);
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
