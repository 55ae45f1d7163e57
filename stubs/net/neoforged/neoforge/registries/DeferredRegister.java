// Stand-in for NeoForge's DeferredRegister: collects entries and binds them when the game posts the registry's RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Function<Identifier, ? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
        return new DeferredRegister<>(key, namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public static Blocks createBlocks(String namespace) {
        return new Blocks(namespace);
    }

    public static DataComponents createDataComponents(ResourceKey<Registry<DataComponentType<?>>> key, String namespace) {
        // The key argument is ignored and the data component registry is always used, whereas
        // NeoForge's passes the given key on.
        return new DataComponents(namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> sup) {
        return register(name, id -> sup.get());
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Function<Identifier, ? extends I> func) {
        Identifier id = Identifier.fromNamespaceAndPath(namespace, name);
        DeferredHolder<T, I> holder = createHolder(id);
        add(holder, func);
        return holder;
    }

    protected <I extends T> DeferredHolder<T, I> createHolder(Identifier id) {
        return DeferredHolder.create(registryKey, id);
    }

    protected void add(DeferredHolder<T, ? extends T> holder, Function<Identifier, ? extends T> func) {
        // Adding is refused as soon as register(bus) has run, not only once the RegisterEvent has
        // fired as in NeoForge; a repeated name is not checked, so it becomes a second entry,
        // whereas NeoForge throws IllegalArgumentException for it.
        if (registered) {
            throw new IllegalStateException("Cannot add entries to a DeferredRegister after it has been registered: " + holder.getId());
        }
        entries.put(holder, func);
    }

    public Collection<DeferredHolder<T, ? extends T>> getEntries() {
        return Collections.unmodifiableCollection(new ArrayList<>(entries.keySet()));
    }

    public String getNamespace() { return namespace; }

    public ResourceKey<? extends Registry<T>> getRegistryKey() { return registryKey; }

    /** Attaches this register to the mod bus; its entries are bound when the registry's RegisterEvent is posted. */
    public void register(IEventBus bus) {
        if (registered) {
            throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        }
        registered = true;
        bus.addListener(RegisterEvent.class, this::addEntries);
    }

    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) {
            return;
        }
        Registry<T> registry = (Registry<T>) event.getRegistry();
        for (Map.Entry<DeferredHolder<T, ? extends T>, Function<Identifier, ? extends T>> e : entries.entrySet()) {
            DeferredHolder<T, T> holder = (DeferredHolder<T, T>) e.getKey();
            T value = e.getValue().apply(holder.getId());
            registry.register(holder.getId(), value);
            holder.bind(value);
        }
    }

    /** The item register, with item properties that carry the item's id. */
    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        @Override
        protected <I extends Item> DeferredHolder<Item, I> createHolder(Identifier id) {
            return new DeferredItem<>(id);
        }

        @Override
        public <I extends Item> DeferredItem<I> register(String name, Function<Identifier, ? extends I> func) {
            return (DeferredItem<I>) super.register(name, func);
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> func, Item.Properties props) {
            return register(name, id -> func.apply(props.setId(ResourceKey.create(Registries.ITEM, id))));
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> func) {
            return registerItem(name, func, new Item.Properties());
        }

        public DeferredItem<BlockItem> registerSimpleBlockItem(String name, Supplier<? extends Block> block) {
            return registerItem(name, props -> new BlockItem(block.get(), props));
        }

        public DeferredItem<BlockItem> registerSimpleBlockItem(DeferredHolder<Block, ?> block) {
            return registerSimpleBlockItem(block.getId().getPath(), block);
        }
    }

    /** The block register, with block properties. */
    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(String namespace) {
            super(Registries.BLOCK, namespace);
        }

        @Override
        protected <B extends Block> DeferredHolder<Block, B> createHolder(Identifier id) {
            return new DeferredBlock<>(id);
        }

        @Override
        public <B extends Block> DeferredBlock<B> register(String name, Function<Identifier, ? extends B> func) {
            return (DeferredBlock<B>) super.register(name, func);
        }

        public <B extends Block> DeferredBlock<B> registerBlock(String name, Function<BlockBehaviour.Properties, ? extends B> func, BlockBehaviour.Properties props) {
            // Unlike registerItem, this passes props on without setting the block's id, whereas
            // NeoForge's registerBlock sets it with setId first.
            return register(name, id -> func.apply(props));
        }

        public <B extends Block> DeferredBlock<B> registerBlock(String name, Function<BlockBehaviour.Properties, ? extends B> func) {
            return registerBlock(name, func, BlockBehaviour.Properties.of());
        }
    }

    /** The data component register. */
    public static class DataComponents extends DeferredRegister<DataComponentType<?>> {
        protected DataComponents(String namespace) {
            super(Registries.DATA_COMPONENT_TYPE, namespace);
        }

        public <D> DeferredHolder<DataComponentType<?>, DataComponentType<D>> registerComponentType(String name, UnaryOperator<DataComponentType.Builder<D>> builder) {
            return register(name, () -> builder.apply(DataComponentType.builder()).build());
        }
    }
}
