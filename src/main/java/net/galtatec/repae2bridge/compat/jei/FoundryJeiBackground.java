/*
 * Draws the fixed backdrop of the matter foundry recipe view: a slot texture at each input
 * position, the arrow, the output slot, then a slot at each matter position. Every piece is placed
 * by FoundryRecipeLayout coordinates shifted by the offset JEI passes to draw. The width and
 * height reported to JEI are the layout's fixed size, whatever number of slots is drawn.
 */
package net.galtatec.repae2bridge.compat.jei;

import mezz.jei.api.gui.drawable.IDrawable;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.galtatec.repae2bridge.compat.FoundryRecipeLayout;

public final class FoundryJeiBackground implements IDrawable {

    public static final Identifier SLOT = Identifier.fromNamespaceAndPath("rep_ae2_bridge", "textures/gui/jei/slot.png");
    public static final Identifier ARROW = Identifier.fromNamespaceAndPath("rep_ae2_bridge", "textures/gui/jei/arrow.png");

    private final int inputSlots;
    private final int matterSlots;

    public FoundryJeiBackground(int inputSlots, int matterSlots) {
        // Counts are clamped into 0..max, so a negative count draws no slots and a count above
        // MAX_INPUTS draws just MAX_INPUTS, which keeps the loops in draw inside the layout's
        // positions.
        this.inputSlots = Math.min(FoundryRecipeLayout.MAX_INPUTS, Math.max(0, inputSlots));
        this.matterSlots = Math.min(FoundryRecipeLayout.MAX_MATTER_SLOTS, Math.max(0, matterSlots));
    }

    /**
     * Draws every input and matter position; the recipe category uses this form, so each recipe
     * shows the full grid even when it uses fewer slots.
     */
    public FoundryJeiBackground() {
        this(FoundryRecipeLayout.MAX_INPUTS, FoundryRecipeLayout.MAX_MATTER_SLOTS);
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
    public void draw(GuiGraphicsExtractor gfx, int xOffset, int yOffset) {
        for (int i = 0; i < inputSlots; i++) {
            blitSlot(gfx, xOffset + FoundryRecipeLayout.inputX(i), yOffset + FoundryRecipeLayout.INPUT_Y);
        }

        gfx.blit(ARROW, xOffset + FoundryRecipeLayout.ARROW_X, yOffset + FoundryRecipeLayout.ARROW_Y, 0.0F, 0.0F,
                FoundryRecipeLayout.ARROW_W, FoundryRecipeLayout.ARROW_H, FoundryRecipeLayout.ARROW_W, FoundryRecipeLayout.ARROW_H);
        blitSlot(gfx, xOffset + FoundryRecipeLayout.OUTPUT_X, yOffset + FoundryRecipeLayout.OUTPUT_Y);

        for (int i = 0; i < matterSlots; i++) {
            blitSlot(gfx, xOffset + FoundryRecipeLayout.matterX(i), yOffset + FoundryRecipeLayout.matterY(i));
        }
    }

    /**
     * The texture size passed equals the drawn size with UV 0,0, so the whole slot image is drawn
     * once, unscaled.
     */
    private static void blitSlot(GuiGraphicsExtractor gfx, int x, int y) {
        gfx.blit(SLOT, x, y, 0.0F, 0.0F, FoundryRecipeLayout.SLOT_SIZE, FoundryRecipeLayout.SLOT_SIZE,
                FoundryRecipeLayout.SLOT_SIZE, FoundryRecipeLayout.SLOT_SIZE);
    }
}
