/*
 * Adapts a Matter Foundry recipe for EMI display. The constructor precomputes the item-input
 * ingredients, a display stack and amount for each matter cost, and the output. addWidgets lays
 * these out at FoundryRecipeLayout positions, draws compact count labels over the matter slots,
 * and shows the energy cost and a derived time. Only item inputs are returned from getInputs.
 * Matter appears only as drawn slots, so EMI lookups and transfer handlers see just the items.
 */
package net.galtatec.repae2bridge.compat.emi;

import appeng.client.gui.me.common.StackSizeRenderer;

import com.buuz135.replication.api.IMatterType;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.galtatec.repae2bridge.Config;
import net.galtatec.repae2bridge.compat.FoundryRecipeLayout;
import net.galtatec.repae2bridge.compat.FoundryRecipeLists;
import net.galtatec.repae2bridge.recipe.MatterFoundryRecipe;
import net.galtatec.repae2bridge.util.MatterTypeUtil;

import org.jetbrains.annotations.Nullable;

public class MatterFoundryEmiRecipe implements EmiRecipe {
    private final RecipeHolder<MatterFoundryRecipe> holder;
    private final List<EmiIngredient> itemInputs = new ArrayList<>();
    private final List<EmiIngredient> matterInputs = new ArrayList<>();
    /**
     * Parallel to matterInputs. Both lists are appended together, so index i of each describes the
     * same matter cost.
     */
    private final List<Long> matterAmounts = new ArrayList<>();
    private final List<EmiStack> outputs = new ArrayList<>();

    public MatterFoundryEmiRecipe(RecipeHolder<MatterFoundryRecipe> holder) {
        this.holder = holder;
        MatterFoundryRecipe recipe = holder.value();
        
        for (MatterFoundryRecipe.CountedIngredient input : recipe.getInputs()) {
            List<EmiStack> stacks = new ArrayList<>();
            for (ItemStack stack : FoundryRecipeLists.expandIngredient(input.ingredient(), input.count())) {
                stacks.add(EmiStack.of(stack));
            }
            // An ingredient that lists no items gets no slot, and later ingredients move up one
            // position.
            if (!stacks.isEmpty()) {
                itemInputs.add(EmiIngredient.of(stacks));
            }
        }
        
        for (MatterFoundryRecipe.MatterCost cost : recipe.getMatter()) {
            IMatterType type = cost.resolve();
            if (type == null) continue;
            Item displayItem = MatterTypeUtil.getDisplayItemForMatterType(type);
            // A matter type with no display item adds neither a slot nor an amount, which keeps
            // the two lists aligned.
            if (displayItem != null) {
                matterInputs.add(EmiStack.of(new ItemStack(displayItem)));
                matterAmounts.add((long) cost.amount());
            }
        }
        
        // outputs always holds exactly one entry, which addWidgets relies on when it calls get(0).
        outputs.add(EmiStack.of(recipe.getResultItem()));
    }

    public MatterFoundryRecipe getRecipe() {
        return holder.value();
    }

    @Nullable
    @Override
    public RecipeHolder<?> getBackingRecipe() {
        return holder;
    }

    @Override
    public EmiRecipeCategory getCategory() {
        return RepAE2BridgeEmiPlugin.FOUNDRY;
    }

    @Nullable
    public Identifier getId() {
        return holder.id().identifier();
    }

    @Override
    public List<EmiIngredient> getInputs() {
        return itemInputs;
    }

    @Override
    public List<EmiStack> getOutputs() {
        return outputs;
    }

    @Override
    public int getDisplayWidth() {
        return FoundryRecipeLayout.WIDTH;
    }

    @Override
    public int getDisplayHeight() {
        return FoundryRecipeLayout.HEIGHT;
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        // Inputs beyond MAX_INPUTS (5) are not drawn, but getInputs still reports them.
        for (int i = 0; i < itemInputs.size() && i < FoundryRecipeLayout.MAX_INPUTS; i++) {
            widgets.addSlot(itemInputs.get(i), FoundryRecipeLayout.inputX(i), FoundryRecipeLayout.INPUT_Y);
        }

        widgets.addTexture(EmiTexture.EMPTY_ARROW, FoundryRecipeLayout.ARROW_X, FoundryRecipeLayout.ARROW_Y);
        widgets.addSlot(outputs.get(0), FoundryRecipeLayout.OUTPUT_X, FoundryRecipeLayout.OUTPUT_Y).recipeContext(this);

        // At most 20 matter slots are drawn, in 5 columns by 4 rows. For example, slot 7 sits at
        // column 2, row 1, so x = 1 + 2*20 = 41 and y = 22 + 20 = 42.
        for (int i = 0; i < matterInputs.size() && i < FoundryRecipeLayout.MAX_MATTER_SLOTS; i++) {
            int slotX = FoundryRecipeLayout.matterX(i);
            int slotY = FoundryRecipeLayout.matterY(i);
            widgets.addSlot(matterInputs.get(i), slotX, slotY);

            long units = i < matterAmounts.size() ? matterAmounts.get(i) : 0L;
            String countText = formatCompact(Math.max(0L, units));

            int drawX = slotX + FoundryRecipeLayout.ITEM_INSET;
            int drawY = slotY + FoundryRecipeLayout.ITEM_INSET;
            // The drawable is offset by ITEM_INSET, so the label is drawn at 0,0 relative to the
            // 16x16 item area inside the slot.
            widgets.addDrawable(drawX, drawY, 16, 16, (gui, mouseX, mouseY, delta) ->
                    StackSizeRenderer.renderSizeLabel(gui, Minecraft.getInstance().font, 0f, 0f, countText));
        }

        MatterFoundryRecipe recipe = holder.value();
        // Time is the energy divided by the configured energy per tick, using integer division.
        // Both the divisor and the result are floored at 1. For example, 5000 at 200 per tick
        // gives 25, while 50 at 200 gives 0, which becomes 1. A config value of 0 divides by 1.
        int time = Math.max(1, recipe.getEnergy() / Math.max(1, Config.matterFoundryEnergyPerTick));

        widgets.addText(Component.translatable("jei.rep_ae2_bridge.matter_foundry.energy", recipe.getEnergy()),
                FoundryRecipeLayout.TEXT_MARGIN, FoundryRecipeLayout.TEXT_ENERGY_Y, 0xFF404040, false);
        widgets.addText(Component.translatable("jei.rep_ae2_bridge.matter_foundry.time", time),
                FoundryRecipeLayout.TEXT_MARGIN, FoundryRecipeLayout.TEXT_TIME_Y, 0xFF404040, false);
    }

    /** Compact count label such as 1.5k or 250M. */
    private static String formatCompact(long n) {
        // Counts below 1000 are printed as plain integers.
        if (n < 1000L) {
            return Long.toString(n);
        }
        double d = n;
        int exp;
        char[] units = new char[]{'k', 'M', 'B', 'T'};
        // Each step divides by 1000, and exp starts at -1, so the first division selects k. For
        // example, 1500 becomes 1.5 with exp 0. The loop stops at T, so larger values keep a
        // number of 1000 or more.
        for (exp = -1; d >= 1000.0 && exp < units.length - 1; exp++) {
            d /= 1000.0;
        }
        // A value that rounds up to 1000 moves to the next unit. For example, 999,999 gives 1M,
        // not 1000k.
        if (d >= 999.5 && exp < units.length - 1) {
            d /= 1000.0;
            exp++;
        }

        // Values of 100 and up drop the decimals, so 250,000,000 becomes "250M". Smaller values
        // keep one decimal and then lose a trailing ".0", so 2000 gives "2.0" and then "2k".
        String formatted = d >= 100.0 ? String.format(Locale.ROOT, "%.0f", d) : String.format(Locale.ROOT, "%.1f", d);
        if (formatted.endsWith(".0")) {
            formatted = formatted.substring(0, formatted.length() - 2);
        }

        return formatted + units[exp];
    }
}
