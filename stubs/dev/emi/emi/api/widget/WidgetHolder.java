// Stand-in for EMI's WidgetHolder: keeps the widgets a recipe adds when shown (drawing is a no-op).
package dev.emi.emi.api.widget;

import java.util.ArrayList;
import java.util.List;

import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Texture, drawable and text calls drop position, size, color and shadow and return nothing; EMI
 * draws and returns each widget.
 */
public class WidgetHolder {
    public interface Drawer {
        void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta);
    }

    public final List<SlotWidget> slots = new ArrayList<>();
    public final List<EmiTexture> textures = new ArrayList<>();
    public final List<Drawer> drawables = new ArrayList<>();
    public final List<Component> texts = new ArrayList<>();

    public SlotWidget addSlot(EmiIngredient ingredient, int x, int y) {
        SlotWidget slot = new SlotWidget(ingredient, x, y);
        slots.add(slot);
        return slot;
    }

    public void addTexture(EmiTexture texture, int x, int y) {
        textures.add(texture);
    }

    public void addDrawable(int x, int y, int width, int height, Drawer drawer) {
        drawables.add(drawer);
    }

    public void addText(Component text, int x, int y, int color, boolean shadow) {
        texts.add(text);
    }
}
