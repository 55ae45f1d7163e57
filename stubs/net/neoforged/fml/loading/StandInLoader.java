// Stand-in for FML's mod loading: does what the game does when it loads a mod, and no more; its main is the start command.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import appeng.api.stacks.AEKeyTypes;
import appeng.api.storage.StorageCells;
import appeng.api.upgrades.Upgrades;
import appeng.core.definitions.AEItems;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.DataResult;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.mixin.MixinAgent;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterBlockStateModels;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterRangeSelectItemModelPropertyEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.slf4j.Logger;

public final class StandInLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /** The host mods whose stand-ins this game carries. */
    private static final List<String> HOST_MODS = List.of("minecraft", "neoforge", "ae2", "replication", "titanium");

    private static StandInLoader instance;

    private final String modId;
    private final IEventBus modBus = BusBuilder.builder().build();
    private final ModContainer container;
    private final Path configDir;
    private final List<String> modClasses;
    private MinecraftServer server;
    private final List<String> recipeErrors = new ArrayList<>();
    private final Map<Class<?>, Event> clientEvents = new java.util.HashMap<>();

    private StandInLoader(Path gameDir) {
        this.configDir = gameDir.resolve("config");
        Path modRoot = modRoot();
        this.modId = readModId(modRoot);
        this.container = new ModContainer(modId, modBus);
        this.modClasses = scanClasses(modRoot);
    }

    /** Starts the game once per JVM; later calls return the same game. */
    public static synchronized StandInLoader start() {
        if (instance == null) {
            instance = new StandInLoader(Paths.get(System.getProperty("standin.gameDir", "run")));
            instance.load();
        }
        return instance;
    }

    private void load() {
        HOST_MODS.forEach(id -> ModList.get().setLoaded(id, true));
        for (String optional : System.getProperty("standin.optionalMods", "").split(",")) {
            if (!optional.isBlank()) ModList.get().setLoaded(optional.trim(), true);
        }
        ModList.get().setLoaded(modId, true);

        // The mod's @Mod class, then its @EventBusSubscriber classes, as FML finds them by their annotations.
        constructMod();
        // Every class under the mod root that carries @EventBusSubscriber is registered here,
        // whatever its modid and Dist values are. FML skips a subscriber whose value list leaves
        // out the running side.
        for (String name : annotated("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
            registerSubscriber(loadClass(name));
        }

        // Registries in the game's order: blocks before items, then the rest.
        Items.AIR.asItem();
        postRegister(BuiltInRegistries.BLOCK);
        postRegister(BuiltInRegistries.ITEM);
        // Only these registries get a RegisterEvent. The game posts one for every registry, so
        // entries the mod registers in any other registry, such as entity types or creative tabs,
        // are never added here.
        for (Registry<?> registry : List.of(BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE,
                BuiltInRegistries.MENU, BuiltInRegistries.PARTICLE_TYPE, BuiltInRegistries.RECIPE_TYPE, BuiltInRegistries.RECIPE_SERIALIZER)) {
            postRegister(registry);
        }
        // AE2's own recipe type and serializer, which its disassembly recipe data names.
        appeng.recipes.game.StorageCellDisassemblyRecipe.SERIALIZER.codec();

        // All configs, SERVER ones included, load from the config folder before common setup.
        // NeoForge instead reads SERVER configs from the world's serverconfig folder when a server
        // starts.
        loadConfigs(false);

        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runQueuedWork();
        modBus.post(new RegisterCapabilitiesEvent());

        // The client's registration events (the stand-in game is a client), kept for clientEvent().
        for (Event event : List.of(new RegisterMenuScreensEvent(), new EntityRenderersEvent.RegisterRenderers(),
                new RegisterRangeSelectItemModelPropertyEvent(), new RegisterParticleProvidersEvent(),
                new RegisterBlockStateModels(), new ModelEvent.RegisterStandalone())) {
            modBus.post(event);
            clientEvents.put(event.getClass(), event);
        }

        // The integrated server of the stand-in client: data first, then the start events.
        server = new MinecraftServer();
        Minecraft.getInstance().setSingleplayerServer(server);
        reloadTags();
        reloadRecipes();
        server.start();

        // The recipe viewers installed in the stand-in client find their plugins by annotation once the recipes are in.
        for (String viewer : List.of("mezz.jei.library.JeiStandIn", "dev.emi.emi.EmiStandIn", "me.shedaniel.rei.RoughlyEnoughItemsStandIn")) {
            try {
                Class.forName(viewer).getMethod("load", StandInLoader.class).invoke(null, this);
            } catch (ClassNotFoundException e) {
                LOGGER.info("Recipe viewer {} not installed", viewer);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Recipe viewer " + viewer + " failed to load", e);
            }
        }
    }

    private void constructMod() {
        for (String name : annotated("Lnet/neoforged/fml/common/Mod;")) {
            Class<?> cls = loadClass(name);
            net.neoforged.fml.common.Mod mod = cls.getAnnotation(net.neoforged.fml.common.Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                try {
                    // Only a public (IEventBus, ModContainer) constructor is accepted here.
                    // NeoForge's loader also takes other parameter sets, such as ones with a Dist
                    // or with no parameters.
                    cls.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Failed to construct mod " + modId, e);
                }
                return;
            }
        }
        throw new IllegalStateException("No @Mod class for " + modId);
    }

    /** Each static @SubscribeEvent method goes to the mod bus for mod-bus events, else to the game bus. */
    @SuppressWarnings("unchecked")
    private void registerSubscriber(Class<?> cls) {
        for (Method m : cls.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1) {
                continue;
            }
            Class<? extends Event> type = (Class<? extends Event>) m.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            m.setAccessible(true);
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            bus.addListener(sub.priority(), sub.receiveCanceled(), (Class<Event>) type, event -> {
                try {
                    m.invoke(null, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Listener " + cls.getName() + "." + m.getName() + " failed", e);
                }
            });
        }
    }

    private void postRegister(Registry<?> registry) {
        modBus.post(new RegisterEvent(registry));
    }

    /** Reads each registered config file (written with its defaults when absent) and posts the config event. */
    private void loadConfigs(boolean reload) {
        for (ModConfig config : container.getConfigs()) {
            try {
                config.load(configDir);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            modBus.post(reload ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config));
        }
    }

    /** Re-reads the config files, as the game does when one changes on disk. */
    public void reloadConfigs() {
        loadConfigs(true);
    }

    /** Binds the item tags of every data/<ns>/tags/item/*.json on the class path, merging files of one tag. */
    public void reloadTags() {
        Map<Identifier, List<Item>> tags = new java.util.TreeMap<>();
        for (Map.Entry<Identifier, String> file : dataFiles("tags/item")) {
            List<Item> members = tags.computeIfAbsent(file.getKey(), k -> new ArrayList<>());
            for (var value : JsonParser.parseString(file.getValue()).getAsJsonObject().getAsJsonArray("values")) {
                // Each value must be a plain item id string. Unlike the game's tag loader, "#"
                // references to other tags and object entries with a required flag are not
                // handled, and a file's replace flag is ignored: files of one tag are always
                // merged.
                members.add(BuiltInRegistries.ITEM.getValue(Identifier.parse(value.getAsString())));
            }
        }
        tags.forEach((id, members) -> BuiltInRegistries.ITEM.bindTag(TagKey.create(Registries.ITEM, id), members));
    }

    /** Reads every data/<ns>/recipe/*.json on the class path through its serializer; a file that fails is logged and skipped. */
    public void reloadRecipes() {
        List<RecipeHolder<?>> loaded = new ArrayList<>();
        recipeErrors.clear();
        for (Map.Entry<Identifier, String> file : dataFiles("recipe")) {
            Identifier id = file.getKey();
            try {
                JsonObject json = JsonParser.parseString(file.getValue()).getAsJsonObject();
                Identifier type = Identifier.parse(json.get("type").getAsString());
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(type);
                if (serializer == null) {
                    throw new IllegalArgumentException("Unknown recipe serializer " + type);
                }
                DataResult<? extends Recipe<?>> result = serializer.codec().decode(json);
                Recipe<?> recipe = result.getOrThrow();
                loaded.add(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, id), recipe));
            } catch (RuntimeException e) {
                recipeErrors.add(id + ": " + e.getMessage());
                LOGGER.error("Parsing error loading recipe {}: {}", id, e.getMessage());
            }
        }
        server.getRecipeManager().replaceRecipes(loaded);
    }

    /** The JSON files of one kind of data (e.g. "recipe"), by their id, from every class path entry. */
    private static List<Map.Entry<Identifier, String>> dataFiles(String kind) {
        Pattern pattern = Pattern.compile("data/([a-z0-9_.-]+)/" + kind + "/([a-z0-9_./-]+)\\.json");
        List<Map.Entry<Identifier, String>> out = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path root = Paths.get(entry);
            forEachFile(root, (rel, file) -> {
                Matcher m = pattern.matcher(rel);
                if (m.matches()) {
                    try {
                        out.add(Map.entry(Identifier.fromNamespaceAndPath(m.group(1), m.group(2)), Files.readString(file, StandardCharsets.UTF_8)));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            });
        }
        // Files that share an id are all kept and passed on, where in the game a later data pack's
        // file replaces an earlier one with the same id.
        out.sort(Map.Entry.comparingByKey());
        return out;
    }

    private static void forEachFile(Path root, java.util.function.BiConsumer<String, Path> action) {
        if (Files.isDirectory(root)) {
            walk(root, root, action);
        } else if (root.toString().endsWith(".jar") && Files.isRegularFile(root)) {
            try (FileSystem fs = FileSystems.newFileSystem(root)) {
                walk(fs.getPath("/"), fs.getPath("/"), action);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static void walk(Path base, Path root, java.util.function.BiConsumer<String, Path> action) {
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(Files::isRegularFile).forEach(f -> action.accept(base.relativize(f).toString().replace('\\', '/'), f));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The class path root that holds the mod's neoforge.mods.toml. */
    private static Path modRoot() {
        URL url = StandInLoader.class.getClassLoader().getResource(MODS_TOML);
        if (url == null) {
            throw new IllegalStateException("No " + MODS_TOML + " on the class path");
        }
        String s = url.toString();
        try {
            if (s.startsWith("jar:")) {
                return Paths.get(URI.create(s.substring(4, s.indexOf("!/"))));
            }
            return Paths.get(url.toURI()).getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readModId(Path root) {
        try (InputStream in = StandInLoader.class.getClassLoader().getResourceAsStream(MODS_TOML)) {
            String toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("\\[\\[mods]]\\s*[^\\[]*?modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
            if (!m.find()) {
                throw new IllegalStateException("No [[mods]] modId in " + MODS_TOML);
            }
            return m.group(1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads the class annotations of every class under the mod root without loading the classes. */
    private static List<String> scanClasses(Path root) {
        List<String> found = new ArrayList<>();
        forEachFile(root, (rel, file) -> {
            if (!rel.endsWith(".class")) {
                return;
            }
            try {
                ClassReader reader = new ClassReader(Files.readAllBytes(file));
                reader.accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        found.add(descriptor + " " + Type.getObjectType(reader.getClassName()).getClassName());
                        return null;
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        Collections.sort(found);
        return found;
    }

    /** The classes carrying a class annotation, by its descriptor. */
    public List<String> annotated(String descriptor) {
        List<String> out = new ArrayList<>();
        for (String entry : modClasses) {
            if (entry.startsWith(descriptor + " ")) {
                out.add(entry.substring(descriptor.length() + 1));
            }
        }
        return out;
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name, true, StandInLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public String modId() { return modId; }

    public IEventBus modBus() { return modBus; }

    public ModContainer container() { return container; }

    public Path configDir() { return configDir; }

    public MinecraftServer server() { return server; }

    /** The client registration event of the class as the mod's listeners left it. */
    public <E extends Event> E clientEvent(Class<E> type) { return type.cast(clientEvents.get(type)); }

    public ServerLevel level() { return server.overworld(); }

    public RecipeManager recipeManager() { return server.getRecipeManager(); }

    /** The recipe files refused at the last load, with their errors. */
    public List<String> recipeErrors() { return recipeErrors; }

    /** The start command: loads the mod and prints what was registered and loaded. */
    public static void main(String[] args) {
        StandInLoader game = start();
        String ns = game.modId();
        System.out.println("Loaded mod " + ns + " (mods present: " + ModList.get().getLoadedIds() + ")");
        for (Registry<?> registry : List.of(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK, BuiltInRegistries.BLOCK_ENTITY_TYPE,
                BuiltInRegistries.MENU, BuiltInRegistries.RECIPE_TYPE, BuiltInRegistries.RECIPE_SERIALIZER,
                BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.PARTICLE_TYPE)) {
            List<String> ids = new ArrayList<>();
            for (Identifier id : registry.keySet()) {
                if (id.getNamespace().equals(ns)) ids.add(id.toString());
            }
            System.out.println(registry.key().identifier().getPath() + " (" + ids.size() + "): " + ids);
        }
        System.out.println("AE2 key types: " + AEKeyTypes.getAll().stream().map(t -> t.getId().toString()).toList());
        List<String> cells = new ArrayList<>();
        List<String> speedCards = new ArrayList<>();
        for (Identifier id : BuiltInRegistries.ITEM.keySet()) {
            Item item = BuiltInRegistries.ITEM.getValue(id);
            if (id.getNamespace().equals(ns) && StorageCells.isCellHandled(new ItemStack(item))) cells.add(id.toString());
            int cards = Upgrades.getMaxInstallable(AEItems.SPEED_CARD, item);
            if (cards > 0) speedCards.add(id + " x" + cards);
        }
        System.out.println("AE2 cell handlers take: " + cells);
        System.out.println("AE2 speed cards fit: " + speedCards);
        System.out.println("Mixin targets: " + MixinAgent.targets().size() + ", not transformed after the audit: " + MixinAgent.audit());
        for (ModConfig config : game.container().getConfigs()) {
            System.out.println("Config " + game.configDir().resolve(config.getFileName()) + ":");
            System.out.print(config.getSpec().toToml());
        }
        System.out.println("Recipes (" + game.recipeManager().getRecipes().size() + "):");
        for (RecipeHolder<?> holder : game.recipeManager().getRecipes()) {
            System.out.println("  " + holder.id().identifier() + " (" + holder.value().getType() + ")");
        }
        for (String error : game.recipeErrors()) {
            System.out.println("  refused " + error);
        }
    }
}
