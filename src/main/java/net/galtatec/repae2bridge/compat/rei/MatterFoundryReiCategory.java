/*
 * Builds the REI recipe view for matter foundry recipes from a MatterFoundryReiDisplay.
 * setupDisplay places item input slots, an arrow, one output slot, matter slots with compact
 * amount labels, then energy and tick text. Every position is an offset from FoundryRecipeLayout
 * added to the top-left corner of the given bounds, and the same layout class fixes the view's
 * width and height, so positions and size stay in step. Matter amounts are read by index from the
 * display's amount list, which the display keeps parallel to its matter inputs.
 */
package net.galtatec.repae2bridge.compat.rei;

import appeng.client.gui.me.common.StackSizeRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.client.gui.widgets.Widgets;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.galtatec.repae2bridge.block.ModBlocks;
import net.galtatec.repae2bridge.compat.FoundryRecipeLayout;

/** REI category: item inputs, output, matter slots with compact amount labels, FE/ticks below  */
public class MatterFoundryReiCategory implements DisplayCategory<MatterFoundryReiDisplay> {

    /**
     * Shared id that the display, the client plugin's workstation entry and the screen click area
     * all use to tie themselves to this category.
     */
    public static final CategoryIdentifier<MatterFoundryReiDisplay> CATEGORY_ID =
        CategoryIdentifier.of(Identifier.fromNamespaceAndPath("rep_ae2_bridge", "matter_foundry"));

    @Override
    public CategoryIdentifier<? extends MatterFoundryReiDisplay> getCategoryIdentifier() {
        return CATEGORY_ID;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.rep_ae2_bridge.matter_foundry");
    }

    @Override
    public Renderer getIcon() {
        return EntryStacks.of(ModBlocks.MATTER_FOUNDRY.get());
    }

    @Override
    public List<Widget> setupDisplay(MatterFoundryReiDisplay display, Rectangle bounds) {
        List<Widget> widgets = new ArrayList<>();
        // Background panel; everything after it is placed relative to ox and oy, the top-left
        // corner of the bounds.
        widgets.add(Widgets.createRecipeBase(bounds));
        int ox = bounds.getX();
        int oy = bounds.getY();

        int i = 0;
        // Inputs beyond MAX_INPUTS get no slot here, though the display's getInputEntries still
        // reports them for lookups.
        for (EntryIngredient input : display.getItemInputs()) {
            if (i >= FoundryRecipeLayout.MAX_INPUTS) {
                break;
            }
            widgets.add(
                Widgets.createSlot(new Point(ox + FoundryRecipeLayout.inputX(i), oy + FoundryRecipeLayout.INPUT_Y))
                    .entries(input)
                    .markInput()
            );
            i++;
        }

        widgets.add(Widgets.createArrow(new Point(ox + FoundryRecipeLayout.ARROW_X, oy + FoundryRecipeLayout.ARROW_Y)));

        // Only the first output entry is shown; a display with no outputs simply gets no output
        // slot.
        if (!display.getOutputEntries().isEmpty()) {
            widgets.add(
                Widgets.createSlot(new Point(ox + FoundryRecipeLayout.OUTPUT_X, oy + FoundryRecipeLayout.OUTPUT_Y))
                    .entries(display.getOutputEntries().get(0))
                    .markOutput()
            );
        }

        int matterSlot = 0;
        List<Long> matterAmounts = display.getMatterAmounts();
        for (EntryIngredient matter : display.getMatterInputs()) {
            if (matterSlot >= FoundryRecipeLayout.MAX_MATTER_SLOTS) {
                break;
            }
            int sx = ox + FoundryRecipeLayout.matterX(matterSlot);
            int sy = oy + FoundryRecipeLayout.matterY(matterSlot);
            widgets.add(Widgets.createSlot(new Point(sx, sy)).entries(matter));
            // Guarded lookup: a slot with no matching amount shows 0, and negative amounts are
            // clamped to 0 before formatting, so formatCompact never receives a negative value.
            long amount = matterSlot < matterAmounts.size() ? matterAmounts.get(matterSlot) : 0L;
            String label = formatCompact(Math.max(0L, amount));
            // Per-iteration copies, so the render lambda captures this slot's position and label
            // rather than the changing loop variables; the label is drawn one pixel inside the
            // slot's corner.
            int inX = sx + 1;
            int inY = sy + 1;
            widgets.add(Widgets.createDrawableWidget((graphics, mouseX, mouseY, delta) -> {
                StackSizeRenderer.renderSizeLabel(graphics, Minecraft.getInstance().font, inX, inY, label);
            }));
            matterSlot++;
        }

        // Energy and time are plain text; the tick count comes from the display, which derives it
        // from the energy and the configured rate.
        int fe = display.getEnergy();
        widgets.add(
            Widgets.createLabel(
                new Point(ox + FoundryRecipeLayout.TEXT_MARGIN, oy + FoundryRecipeLayout.TEXT_ENERGY_Y),
                Component.literal(fe + " FE")
            )
                .leftAligned()
                .noShadow()
                .color(0x404040, 0xBBBBBB)
        );
        widgets.add(
            Widgets.createLabel(
                new Point(ox + FoundryRecipeLayout.TEXT_MARGIN, oy + FoundryRecipeLayout.TEXT_TIME_Y),
                Component.literal(display.getTicks() + " t")
            )
                .leftAligned()
                .noShadow()
                .color(0x404040, 0xBBBBBB)
        );

        return widgets;
    }

    @Override
    public int getDisplayHeight() {
        return FoundryRecipeLayout.HEIGHT;
    }

    @Override
    public int getDisplayWidth(MatterFoundryReiDisplay display) {
        return FoundryRecipeLayout.WIDTH;
    }

    /** Compact count for REI slot labels (AE-style suffixes). */
    private static String formatCompact(long n) {
        // Below 1000 the exact number is returned. Otherwise v is divided by 1000 until it is
        // under 1000 or the last suffix is reached, with i counting the divisions: 1,234,567
        // becomes 1234.567 (k) and then 1.234567 (M), printed with one decimal as "1.2M". 5000
        // prints "5.0", which is trimmed to "5k". 150000 gives 150, which at 100 or more prints
        // with no decimals as "150k". Past T the loop stops, so larger values keep more digits
        // before the T.
        if (n < 1000) {
            return Long.toString(n);
        }
        double v = n;
        char[] sfx = {'k', 'M', 'B', 'T'};
        int i = -1;
        while (v >= 1000.0 && i < sfx.length - 1) {
            v /= 1000.0;
            i++;
        }
        // Locale.ROOT keeps the decimal separator a dot in every locale, which the ".0" trim below
        // depends on.
        String num = v >= 100.0
            ? String.format(Locale.ROOT, "%.0f", v)
            : String.format(Locale.ROOT, "%.1f", v);
        if (num.endsWith(".0")) {
            num = num.substring(0, num.length() - 2);
        }
        return num + sfx[i];
    }
}
