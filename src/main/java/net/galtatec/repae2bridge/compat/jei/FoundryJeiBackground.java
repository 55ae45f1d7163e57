package net.galtatec.repae2bridge.compat.jei;

import mezz.jei.api.gui.drawable.IDrawable;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.galtatec.repae2bridge.compat.FoundryRecipeLayout;

/**
 * Fixed 151x130 backdrop that draws slot frames for the inputs, the matter costs and the output.
 */
public final class FoundryJeiBackground implements IDrawable {

    public static final Identifier SLOT = Identifier.fromNamespaceAndPath("rep_ae2_bridge", "textures/gui/jei/slot.png");
    public static final Identifier ARROW = Identifier.fromNamespaceAndPath("rep_ae2_bridge", "textures/gui/jei/arrow.png");

    private final int inputSlots;
    private final int matterSlots;

    public FoundryJeiBackground(int inputSlots, int matterSlots) {
        // Counts are clamped to 0..5 inputs and 0..20 matter slots, the same caps the category
        // applies when placing ingredients.
        this.inputSlots = Math.min(5, Math.max(0, inputSlots));
        this.matterSlots = Math.min(20, Math.max(0, matterSlots));
    }

    public FoundryJeiBackground() {
        this(5, 20);
    }

    @Override
    public int getWidth() {
        return 151;
    }

    @Override
    public int getHeight() {
        return 130;
    }

    @Override
    public void draw(GuiGraphicsExtractor gfx, int xOffset, int yOffset) {
        for (int i = 0; i < inputSlots; i++) {
            blitSlot(gfx, xOffset + FoundryRecipeLayout.inputX(i), yOffset + 1);
        }

        gfx.blit(ARROW, xOffset + 105, yOffset + 43, 0.0F, 0.0F, 22, 15, 22, 15);
        // Output frame; the category puts the result item one pixel inside it, at 132, 43.
        blitSlot(gfx, xOffset + 131, yOffset + 42);

        for (int i = 0; i < matterSlots; i++) {
            blitSlot(gfx, xOffset + FoundryRecipeLayout.matterX(i), yOffset + FoundryRecipeLayout.matterY(i));
        }
    }

    private static void blitSlot(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.blit(SLOT, x, y, 0.0F, 0.0F, 18, 18, 18, 18);
    }
}
