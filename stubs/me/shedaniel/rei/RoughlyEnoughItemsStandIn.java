// Stand-in for REI itself: finds the @REIPluginClient/@REIPluginCommon classes, runs their registration, keeps what they register, shows displays and moves them into menus.
package me.shedaniel.rei;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.mojang.logging.LogUtils;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.client.registry.screen.ScreenRegistry;
import me.shedaniel.rei.api.client.registry.transfer.TransferHandler;
import me.shedaniel.rei.api.client.registry.transfer.TransferHandlerRegistry;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.plugins.REICommonPlugin;
import me.shedaniel.rei.api.common.transfer.info.stack.SlotAccessor;
import me.shedaniel.rei.api.common.transfer.info.stack.SlotAccessorRegistry;
import me.shedaniel.rei.api.common.util.EntryStacks;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.fml.loading.StandInLoader;
import org.slf4j.Logger;

/**
 * Tries to build each class listed under each plugin annotation through its public no-argument
 * constructor, fills the entry list with one stack of each registered item, then runs the
 * registration steps over the plugins in a fixed order, common slot accessors first, and keeps
 * what was registered in public fields that show and transfer read back.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class RoughlyEnoughItemsStandIn implements CategoryRegistry, DisplayRegistry, ScreenRegistry, TransferHandlerRegistry,
        EntryRegistry, SlotAccessorRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static RoughlyEnoughItemsStandIn instance;

    public record SlotAccessorType(Predicate<SlotAccessor> accepts, Serializer serializer) {
    }

    public final List<REIClientPlugin> clientPlugins = new ArrayList<>();
    public final List<REICommonPlugin> commonPlugins = new ArrayList<>();
    public final Map<CategoryIdentifier<?>, DisplayCategory<?>> categories = new LinkedHashMap<>();
    public final Map<CategoryIdentifier<?>, List<EntryStack<?>>> workstations = new HashMap<>();
    public final List<Display> displays = new ArrayList<>();
    public final Map<Class<?>, List<CategoryIdentifier<?>>> clickAreas = new HashMap<>();
    public final List<TransferHandler> transferHandlers = new ArrayList<>();
    /** The entry list: one stack of every item. */
    public final List<EntryStack<?>> entries = new ArrayList<>();
    public final Map<Identifier, SlotAccessorType> slotAccessors = new LinkedHashMap<>();

    /** REI starting on the client: every plugin found by its annotation goes through each step. */
    public static RoughlyEnoughItemsStandIn load(StandInLoader game) {
        RoughlyEnoughItemsStandIn rei = new RoughlyEnoughItemsStandIn();
        rei.commonPlugins.addAll(plugins(game, "Lme/shedaniel/rei/forge/REIPluginCommon;"));
        rei.clientPlugins.addAll(plugins(game, "Lme/shedaniel/rei/forge/REIPluginClient;"));
        BuiltInRegistries.ITEM.forEach(item -> rei.entries.add(EntryStacks.of(item)));
        each(rei.commonPlugins, p -> p.registerSlotAccessors(rei));
        each(rei.clientPlugins, p -> p.registerEntries(rei));
        each(rei.clientPlugins, p -> p.registerCategories(rei));
        each(rei.clientPlugins, p -> p.registerDisplays(rei));
        each(rei.clientPlugins, p -> p.registerScreens(rei));
        each(rei.clientPlugins, p -> p.registerTransferHandlers(rei));
        instance = rei;
        return rei;
    }

    public static RoughlyEnoughItemsStandIn get() {
        return instance;
    }

    private static <P> List<P> plugins(StandInLoader game, String annotation) {
        List<P> out = new ArrayList<>();
        for (String name : game.annotated(annotation)) {
            try {
                out.add((P) Class.forName(name).getConstructor().newInstance());
            } catch (ReflectiveOperationException | LinkageError e) {
                LOGGER.error("Failed to load REI plugin {}", name, e);
            }
        }
        return out;
    }

    /** Runs one step on each plugin; a plugin that fails is logged and the others go on. */
    private static <P> void each(List<P> plugins, Consumer<P> step) {
        for (P plugin : plugins) {
            try {
                step.accept(plugin);
            } catch (RuntimeException | LinkageError e) {
                LOGGER.error("REI plugin {} failed", plugin.getClass().getName(), e);
            }
        }
    }

    public void add(DisplayCategory<?> category) { categories.put(category.getCategoryIdentifier(), category); }

    public void addWorkstations(CategoryIdentifier<?> category, EntryStack<?>... stations) {
        workstations.computeIfAbsent(category, c -> new ArrayList<>()).addAll(Arrays.asList(stations));
    }

    public void add(Display display) { displays.add(display); }

    // The rectangle is ignored in this stub, so the whole screen class maps to the categories; REI
    // opens them only for clicks inside that rectangle.
    public void registerContainerClickArea(Rectangle rectangle, Class<?> screenClass, CategoryIdentifier<?>... ids) {
        clickAreas.computeIfAbsent(screenClass, c -> new ArrayList<>()).addAll(Arrays.asList(ids));
    }

    public void register(TransferHandler handler) { transferHandlers.add(handler); }

    public void removeEntryIf(Predicate<EntryStack<?>> predicate) { entries.removeIf(predicate); }

    public void register(Identifier id, Predicate<SlotAccessor> accepts, Serializer serializer) {
        slotAccessors.put(id, new SlotAccessorType(accepts, serializer));
    }

    public List<Display> displays(CategoryIdentifier<?> category) {
        return displays.stream().filter(d -> d.getCategoryIdentifier().equals(category)).toList();
    }

    /** The display's widgets, as its category lays it out when shown. */
    public List<Widget> show(Display display) {
        DisplayCategory category = categories.get(display.getCategoryIdentifier());
        // Lays the display out at the origin, where REI places it at its position on screen; a
        // display whose category was never added makes this throw.
        return category.setupDisplay(display, new Rectangle(0, 0, category.getDisplayWidth(display), category.getDisplayHeight()));
    }

    /** The "+" button under a shown display with a menu open: the first handler that applies answers. */
    public TransferHandler.Result transfer(AbstractContainerMenu menu, Display display, boolean actuallyCrafting) {
        TransferHandler.Context context = new TransferHandler.Context(menu, display, actuallyCrafting);
        for (TransferHandler handler : transferHandlers) {
            TransferHandler.Result result = handler.handle(context);
            if (result.isApplicable()) return result;
        }
        return TransferHandler.Result.createNotApplicable();
    }
}
