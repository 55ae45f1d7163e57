// Stand-in for JEI itself: finds the @JeiPlugin classes, runs their registration, keeps what they register, shows recipes and moves them into menus.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Stream;

import com.mojang.logging.LogUtils;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.loading.StandInLoader;
import org.slf4j.Logger;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class JeiStandIn implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IGuiHandlerRegistration, IRecipeTransferRegistration, IJeiRuntime, IRecipeManager, IIngredientManager, IJeiHelpers, IGuiHelper {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static JeiStandIn instance;

    public final List<IModPlugin> plugins = new ArrayList<>();
    public final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new HashMap<>();
    public final Map<RecipeType<?>, List<ItemStack>> catalysts = new HashMap<>();
    public final Map<Class<?>, List<RecipeType<?>>> clickAreas = new HashMap<>();
    public final List<IRecipeTransferInfo<?, ?>> transferInfos = new ArrayList<>();
    public final Map<IRecipeTransferHandler<?, ?>, RecipeType<?>> transferHandlers = new LinkedHashMap<>();
    /** The ingredient list: one stack of every item. */
    public final List<ItemStack> ingredients = new ArrayList<>();

    /** A drawable showing one ingredient (an icon). */
    public record IngredientDrawable(Object ingredient) implements IDrawable {
        public int getWidth() { return 16; }
        public int getHeight() { return 16; }
        /**
         * Draws nothing in this stub; JEI renders the ingredient here.
         */
        public void draw(net.minecraft.client.gui.GuiGraphicsExtractor g, int x, int y) { }
    }

    /** A recipe laid out by its category: its slots in the order they were added. */
    public static final class Layout implements IRecipeLayoutBuilder, IRecipeSlotsView {
        public final List<SlotView> slots = new ArrayList<>();

        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            SlotView slot = new SlotView(role, x, y, new ArrayList<>());
            slots.add(slot);
            return slot;
        }

        public List<List<ItemStack>> stacks(RecipeIngredientRole role) {
            return slots.stream().filter(s -> s.role == role).map(SlotView::stacks).toList();
        }
    }

    public record SlotView(RecipeIngredientRole role, int x, int y, List<ItemStack> stacks) implements IRecipeSlotBuilder {
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> list) { stacks.addAll(list); return this; }
        public IRecipeSlotBuilder addItemStack(ItemStack stack) { stacks.add(stack); return this; }
    }

    /** JEI starting on the client: every plugin found by its annotation goes through each step. */
    public static JeiStandIn load(StandInLoader game) {
        JeiStandIn jei = new JeiStandIn();
        for (String name : game.annotated("Lmezz/jei/api/JeiPlugin;")) {
            try {
                jei.plugins.add((IModPlugin) Class.forName(name).getConstructor().newInstance());
            } catch (ReflectiveOperationException | LinkageError e) {
                LOGGER.error("Failed to load JEI plugin {}", name, e);
            }
        }
        // Only items fill this list; JEI's ingredient list also holds other ingredient types, such
        // as fluids.
        BuiltInRegistries.ITEM.forEach(item -> jei.ingredients.add(new ItemStack(item)));
        jei.each(p -> p.registerCategories(jei));
        jei.each(p -> p.registerRecipes(jei));
        jei.each(p -> p.registerRecipeCatalysts(jei));
        jei.each(p -> p.registerGuiHandlers(jei));
        jei.each(p -> p.registerRecipeTransferHandlers(jei));
        jei.each(p -> p.onRuntimeAvailable(jei));
        instance = jei;
        return jei;
    }

    public static JeiStandIn get() {
        return instance;
    }

    /** Runs one step on each plugin; like JEI, a plugin that fails is logged and the others go on. */
    public void each(Consumer<IModPlugin> step) {
        for (IModPlugin plugin : plugins) {
            try {
                step.accept(plugin);
            } catch (RuntimeException | LinkageError e) {
                LOGGER.error("JEI plugin {} failed", plugin.getClass().getName(), e);
            }
        }
    }

    public void addRecipeCategories(IRecipeCategory<?>... list) {
        // A second category with the same recipe type replaces the first here, where JEI rejects
        // it with an exception.
        for (IRecipeCategory<?> category : list) categories.put(category.getRecipeType(), category);
    }

    public IJeiHelpers getJeiHelpers() { return this; }

    public IGuiHelper getGuiHelper() { return this; }

    public <V> IDrawable createDrawableIngredient(IIngredientType<V> type, V ingredient) { return new IngredientDrawable(ingredient); }

    public <T> void addRecipes(RecipeType<T> type, List<T> list) {
        recipes.computeIfAbsent(type, t -> new ArrayList<>()).addAll(list);
    }

    public void addRecipeCatalysts(RecipeType<?> type, ItemLike... list) {
        for (ItemLike item : list) catalysts.computeIfAbsent(type, t -> new ArrayList<>()).add(new ItemStack(item));
    }

    public void addRecipeClickArea(Class<?> screen, int x, int y, int w, int h, RecipeType<?>... types) {
        // The area's position and size are ignored, so only the screen class and the types are
        // kept; JEI opens the types only on a click inside that area.
        clickAreas.computeIfAbsent(screen, s -> new ArrayList<>()).addAll(Arrays.asList(types));
    }

    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferInfo<C, R> info) { transferInfos.add(info); }

    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler, RecipeType<R> type) {
        transferHandlers.put(handler, type);
    }

    public IRecipeManager getRecipeManager() { return this; }

    public IIngredientManager getIngredientManager() { return this; }

    public <T> Supplier<Stream<T>> createRecipeLookup(RecipeType<T> type) {
        // Gives every recipe added for the type, in the order added; JEI's lookup can also narrow
        // by focus and leaves out hidden recipes.
        return () -> (Stream<T>) recipes.getOrDefault(type, List.of()).stream();
    }

    public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> list) {
        // The ingredient type is ignored and only ItemStack values match, by item and components;
        // JEI removes ingredients of any registered type.
        ingredients.removeIf(s -> list.stream().anyMatch(v -> v instanceof ItemStack o && ItemStack.isSameItemSameComponents(o, s)));
    }

    /** The recipe as its category lays it out when shown. */
    public <T> Layout show(RecipeType<T> type, T recipe) {
        Layout layout = new Layout();
        ((IRecipeCategory<T>) categories.get(type)).setRecipe(layout, recipe, new IFocusGroup() { });
        return layout;
    }

    /** The transfer button under a shown recipe with a menu open: null when the recipe can be (or was) moved. */
    public <T> IRecipeTransferError transfer(AbstractContainerMenu menu, RecipeType<T> type, T recipe, Player player, boolean doTransfer) {
        Layout layout = show(type, recipe);
        for (IRecipeTransferInfo info : transferInfos) {
            if (info.getContainerClass().isInstance(menu) && info.getRecipeType().equals(type) && info.canHandle(menu, recipe)) {
                return fill(info.getRecipeSlots(menu, recipe), info.getInventorySlots(menu, recipe), layout.stacks(RecipeIngredientRole.INPUT), doTransfer)
                        ? null : () -> "Missing items";
            }
        }
        for (Map.Entry<IRecipeTransferHandler<?, ?>, RecipeType<?>> e : transferHandlers.entrySet()) {
            IRecipeTransferHandler handler = e.getKey();
            if (handler.getContainerClass().isInstance(menu) && e.getValue().equals(type)) {
                // maxTransfer is always false here; JEI passes true for a shift-click that moves
                // as many sets as fit.
                return handler.transferRecipe(menu, recipe, layout, player, false, doTransfer);
            }
        }
        return () -> "No transfer handler";
    }

    /**
     * JEI's own mover: input i (one of its stacks, with its count) goes into recipe slot i, taken from the
     * inventory slots or what the recipe slots hold; false, with nothing moved, when an input cannot be found.
     */
    private static boolean fill(List<Slot> targets, List<Slot> sources, List<List<ItemStack>> inputs, boolean move) {
        Map<Item, Integer> have = new HashMap<>();
        for (Slot s : sources) have.merge(s.getItem().getItem(), s.getItem().getCount(), Integer::sum);
        for (Slot s : targets) have.merge(s.getItem().getItem(), s.getItem().getCount(), Integer::sum);
        List<ItemStack> picks = new ArrayList<>();
        for (List<ItemStack> options : inputs) {
            ItemStack pick = options.stream().filter(o -> have.getOrDefault(o.getItem(), 0) >= o.getCount()).findFirst().orElse(null);
            if (pick == null || picks.size() >= targets.size()) return false;
            have.merge(pick.getItem(), -pick.getCount(), Integer::sum);
            picks.add(pick);
        }
        if (!move) return true;
        for (Slot target : targets) {
            ItemStack rest = target.getItem().copy();
            for (Slot s : sources) rest = s.safeInsert(rest);
            target.set(rest.isEmpty() ? ItemStack.EMPTY : rest);
            if (!rest.isEmpty()) return false;
        }
        for (int i = 0; i < picks.size(); i++) {
            ItemStack pick = picks.get(i);
            int taken = 0;
            for (Slot s : sources) {
                if (taken < pick.getCount() && s.getItem().is(pick.getItem())) taken += s.remove(pick.getCount() - taken).getCount();
            }
            targets.get(i).set(pick.copyWithCount(taken));
        }
        return true;
    }
}
