// Stand-in for EMI itself: finds the @EmiEntrypoint classes, calls register at each reload, keeps what they give and fills menus from recipes.
package dev.emi.emi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.logging.LogUtils;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.handler.EmiCraftContext;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.fml.loading.StandInLoader;
import org.slf4j.Logger;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class EmiStandIn implements EmiRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static EmiStandIn instance;

    public final List<EmiPlugin> plugins = new ArrayList<>();
    public final List<EmiRecipeCategory> categories = new ArrayList<>();
    public final Map<EmiRecipeCategory, List<EmiIngredient>> workstations = new HashMap<>();
    public final Map<MenuType<?>, List<EmiRecipeHandler<?>>> handlers = new HashMap<>();
    public final List<EmiRecipe> recipes = new ArrayList<>();
    /** The index: one stack of every item. */
    public final List<EmiStack> index = new ArrayList<>();

    /** EMI starting on the client: builds every plugin found by its annotation, then reloads. */
    public static EmiStandIn load(StandInLoader game) {
        EmiStandIn emi = new EmiStandIn();
        for (String name : game.annotated("Ldev/emi/emi/api/EmiEntrypoint;")) {
            try {
                emi.plugins.add((EmiPlugin) Class.forName(name).getConstructor().newInstance());
            } catch (ReflectiveOperationException | LinkageError e) {
                LOGGER.error("Failed to load EMI plugin {}", name, e);
            }
        }
        emi.reload();
        instance = emi;
        return emi;
    }

    public static EmiStandIn get() {
        return instance;
    }

    /** A reload: everything is dropped and each plugin registers again; a plugin that fails is logged. */
    public void reload() {
        categories.clear();
        workstations.clear();
        handlers.clear();
        recipes.clear();
        index.clear();
        BuiltInRegistries.ITEM.forEach(item -> index.add(EmiStack.of(item)));
        for (EmiPlugin plugin : plugins) {
            try {
                plugin.register(this);
            } catch (RuntimeException | LinkageError e) {
                LOGGER.error("EMI plugin {} failed", plugin.getClass().getName(), e);
            }
        }
    }

    public void addCategory(EmiRecipeCategory category) { categories.add(category); }

    public void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation) {
        workstations.computeIfAbsent(category, c -> new ArrayList<>()).add(workstation);
    }

    public <T extends AbstractContainerMenu> void addRecipeHandler(MenuType<T> type, EmiRecipeHandler<T> handler) {
        handlers.computeIfAbsent(type, t -> new ArrayList<>()).add(handler);
    }

    public void addRecipe(EmiRecipe recipe) { recipes.add(recipe); }

    public void removeEmiStacks(EmiStack stack) { index.remove(stack); }

    public List<EmiRecipe> recipes(EmiRecipeCategory category) {
        return recipes.stream().filter(r -> r.getCategory() == category).toList();
    }

    /** The recipe's widgets, as EMI lays it out when shown. */
    public WidgetHolder show(EmiRecipe recipe) {
        WidgetHolder widgets = new WidgetHolder();
        recipe.addWidgets(widgets);
        return widgets;
    }

    /** The fill button under a shown recipe with a menu open: true when a handler of the menu's type filled it. */
    public boolean fill(AbstractContainerMenu menu, EmiRecipe recipe) {
        for (EmiRecipeHandler handler : handlers.getOrDefault(menu.getType(), List.of())) {
            EmiCraftContext context = new EmiCraftContext<>(menu, EmiCraftContext.Type.FILL_BUTTON);
            if (handler.supportsRecipe(recipe) && handler.canCraft(recipe, context)) {
                return handler.craft(recipe, context);
            }
        }
        return false;
    }
}
