/*
 * Presents matter foundry recipes in JEI. setRecipe lays out the item input slots, the
 * display-only matter slots and the output slot. draw paints the FoundryJeiBackground, then a
 * compact amount label on each matter slot, then energy and time lines. draw recomputes which
 * matter costs are shown using the same skip rules and counter as setRecipe, so each label lands
 * on the slot holding its matter; changing one loop without the other misaligns them. RECIPE_TYPE
 * is the key that the plugin and both transfer handlers share with this category.
 */
package net.galtatec.repae2bridge.compat.jei;

import appeng.client.gui.me.common.StackSizeRenderer;

import com.buuz135.replication.api.IMatterType;

import java.util.List;
import java.util.Locale;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.galtatec.repae2bridge.Config;
import net.galtatec.repae2bridge.block.ModBlocks;
import net.galtatec.repae2bridge.compat.FoundryRecipeLayout;
import net.galtatec.repae2bridge.compat.FoundryRecipeLists;
import net.galtatec.repae2bridge.recipe.MatterFoundryRecipe;
import net.galtatec.repae2bridge.util.MatterTypeUtil;

import org.jetbrains.annotations.Nullable;

public class MatterFoundryRecipeCategory implements IRecipeCategory<RecipeHolder<MatterFoundryRecipe>> {

    public static final Identifier UID = Identifier.fromNamespaceAndPath("rep_ae2_bridge", "matter_foundry");
    /**
     * The double cast goes through Class<?> because no class literal can be written for the
     * generic RecipeHolder<MatterFoundryRecipe>.
     */
    public static final RecipeType<RecipeHolder<MatterFoundryRecipe>> RECIPE_TYPE =
            new RecipeType<>(UID, (Class<RecipeHolder<MatterFoundryRecipe>>) (Class<?>) RecipeHolder.class);

    private final IDrawable background;
    private final IDrawable icon;

    public MatterFoundryRecipeCategory(IGuiHelper helper) {
        this.background = new FoundryJeiBackground();
        this.icon = helper.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                new ItemStack(ModBlocks.MATTER_FOUNDRY.get()));
    }

    @Override
    public RecipeType<RecipeHolder<MatterFoundryRecipe>> getRecipeType() {
        return RECIPE_TYPE;
    }

    @Override
    public int getWidth() {
        return FoundryRecipeLayout.WIDTH;
    }

    @Override
    public int getHeight() {
        return FoundryRecipeLayout.HEIGHT;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.rep_ae2_bridge.matter_foundry");
    }

    @Override
    public @Nullable IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<MatterFoundryRecipe> holder, IFocusGroup focuses) {
        MatterFoundryRecipe recipe = holder.value();

        // The input counter advances even when an ingredient expands to no stacks. Each input
        // therefore keeps the position of its place in the recipe, and an empty one leaves a blank
        // slot; inputs past MAX_INPUTS are dropped.
        int slot = 0;
        for (MatterFoundryRecipe.CountedIngredient input : recipe.getInputs()) {
            if (slot >= FoundryRecipeLayout.MAX_INPUTS) {
                break;
            }
            List<ItemStack> stacks = FoundryRecipeLists.expandIngredient(input.ingredient(), input.count());
            if (!stacks.isEmpty()) {
                builder.addSlot(RecipeIngredientRole.INPUT, FoundryRecipeLayout.inputX(slot) + 1,
                        2).addItemStacks(stacks);
            }
            slot++;
        }

        // Unlike inputs, a matter cost whose type does not resolve or has no display item takes no
        // position, so the shown costs pack together: costs A, unresolvable, B occupy positions 0
        // and 1.
        int matterSlot = 0;
        for (MatterFoundryRecipe.MatterCost cost : recipe.getMatter()) {
            if (matterSlot >= FoundryRecipeLayout.MAX_MATTER_SLOTS) {
                break;
            }
            IMatterType type = cost.resolve();
            if (type == null) {
                continue;
            }
            Item displayItem = MatterTypeUtil.getDisplayItemForMatterType(type);
            if (displayItem == null) {
                continue;
            }
            ItemStack display = new ItemStack(displayItem);
            // RENDER_ONLY shows the matter's display item without making it an input ingredient;
            // its amount is painted separately in draw.
            builder.addSlot(RecipeIngredientRole.RENDER_ONLY,
                    FoundryRecipeLayout.matterX(matterSlot) + 1,
                    FoundryRecipeLayout.matterY(matterSlot) + 1).addItemStack(display);
            matterSlot++;
        }

        builder.addSlot(RecipeIngredientRole.OUTPUT,
                132, 43)
                .addItemStack(recipe.getResultItem());
    }

    @Override
    public void draw(
            RecipeHolder<MatterFoundryRecipe> holder,
            IRecipeSlotsView recipeSlotsView,
            GuiGraphicsExtractor guiGraphics,
            double mouseX,
            double mouseY) {
        background.draw(guiGraphics, 0, 0);

        MatterFoundryRecipe recipe = holder.value();
        Font font = Minecraft.getInstance().font;

        int matterSlot = 0;
        for (MatterFoundryRecipe.MatterCost cost : recipe.getMatter()) {
            if (matterSlot >= FoundryRecipeLayout.MAX_MATTER_SLOTS) {
                break;
            }
            // This is the same filter as in setRecipe, and matterSlot advances only past it, which
            // keeps this loop in step with the slots built there.
            if (cost.resolve() == null || MatterTypeUtil.getDisplayItemForMatterType(cost.resolve()) == null) {
                continue;
            }
            int slotX = FoundryRecipeLayout.matterX(matterSlot) + 1;
            int slotY = FoundryRecipeLayout.matterY(matterSlot) + 1;
            // Negative amounts show as 0.
            String label = formatCompact(Math.max(0L, cost.amount()));
            StackSizeRenderer.renderSizeLabel(guiGraphics, font, slotX, slotY, label);
            matterSlot++;
        }

        // Time is energy divided by the configured energy per tick. The divisor is held to at
        // least 1 and the result to at least 1 tick: 1000 energy at 50 per tick gives 20, and 10
        // energy at 50 gives 1.
        int energy = recipe.getEnergy();
        int ticks = Math.max(1, energy / Math.max(1, Config.matterFoundryEnergyPerTick));
        guiGraphics.text(font, Component.translatable("jei.rep_ae2_bridge.matter_foundry.energy", energy),
                FoundryRecipeLayout.TEXT_MARGIN, FoundryRecipeLayout.TEXT_ENERGY_Y, 0xFF404040, false);
        guiGraphics.text(font, Component.translatable("jei.rep_ae2_bridge.matter_foundry.time", ticks),
                FoundryRecipeLayout.TEXT_MARGIN, FoundryRecipeLayout.TEXT_TIME_Y, 0xFF404040, false);
    }

    /**
     * Amounts below 1000 are shown as is. Larger ones are divided by 1000 per step, up to T, and
     * keep no decimal from 100 up and one decimal below, with a trailing .0 removed. So 1500 gives
     * 1.5k, 2000 gives 2k, 123456 gives 123k, and 5000000000000000 stops at T as 5000T.
     */
    private static String formatCompact(long amount) {
        if (amount < 1000L) {
            return Long.toString(amount);
        }
        double value = amount;
        char[] suffixes = {'k', 'M', 'B', 'T'};
        int suffix = -1;
        while (value >= 1000.0 && suffix < suffixes.length - 1) {
            value /= 1000.0;
            suffix++;
        }
        String formatted = value >= 100.0
                ? String.format(Locale.ROOT, "%.0f", value)
                : String.format(Locale.ROOT, "%.1f", value);
        if (formatted.endsWith(".0")) {
            formatted = formatted.substring(0, formatted.length() - 2);
        }
        return formatted + suffixes[suffix];
    }
}
