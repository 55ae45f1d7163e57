// Stand-in for AE2's AEBaseScreen: a styled screen for an AE2 menu with its widgets and left toolbar.
package appeng.client.gui;

import appeng.client.gui.style.ScreenStyle;
import appeng.menu.AEBaseMenu;
import appeng.menu.SlotSemantic;

import guideme.PageAnchor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public abstract class AEBaseScreen<T extends AEBaseMenu> extends AbstractContainerScreen<T> {
    protected final ScreenStyle style;
    protected final WidgetContainer widgets;
    private final List<AbstractWidget> leftToolbar = new ArrayList<>();
    private final Set<SlotSemantic> hiddenSlots = new HashSet<>();

    public AEBaseScreen(T menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title);
        this.style = style;
        this.widgets = new WidgetContainer(style, menu);
    }

    @Override
    protected void init() {
        super.init();
        widgets.populateScreen(this::addRenderableWidget);
        leftToolbar.forEach(this::addRenderableWidget);
    }

    protected <B extends AbstractWidget> B addToLeftToolbar(B button) {
        leftToolbar.add(button);
        return button;
    }

    protected void updateBeforeRender() {
        widgets.updateBeforeRender();
    }

    /** One frame: the widgets are updated, then the foreground is drawn at the screen's offset. */
    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // AE2 also draws background, slots and widgets; this never calls super.render, so only
        // drawFG runs.
        updateBeforeRender();
        drawFG(graphics, leftPos, topPos, mouseX, mouseY);
    }

    public void drawFG(GuiGraphicsExtractor graphics, int offsetX, int offsetY, int mouseX, int mouseY) {
    }

    protected void drawTooltip(GuiGraphicsExtractor graphics, int x, int y, List<Component> lines) {
        graphics.setTooltipForNextFrame(font, lines, x, y);
    }

    protected Player getPlayer() {
        return menu.getPlayer();
    }

    /**
     * Only recorded; nothing reads hiddenSlots, while AE2 hides these slots.
     */
    public void setSlotsHidden(SlotSemantic semantic, boolean hidden) {
        if (hidden) {
            hiddenSlots.add(semantic);
        } else {
            hiddenSlots.remove(semantic);
        }
    }

    @Nullable
    protected PageAnchor getHelpTopic() {
        return null;
    }

    /**
     * Empty here; AE2 opens the guide at the help topic.
     */
    protected void openHelp() {
    }
}
