/*
 * Adds a matter encoding view to AE2's pattern encoding terminal: a 124x66 background, a grid of
 * up to eight preview output slots in four columns and two rows, a small scrollbar and a half-size
 * cycle-output button. All data comes from the menu through MatterEncodingMenuAccess. If the menu
 * does not implement it, the panel shows no outputs and the button does nothing. Each frame,
 * updateBeforeRender sizes the scrollbar from the output count. Drawing and hit-testing both page
 * through the list by scroll row, and setVisible switches the button and scrollbar and changes
 * which slot groups the terminal hides.
 */
package net.galtatec.repae2bridge.client.gui;

import appeng.api.config.ActionItems;
import appeng.api.stacks.GenericStack;
import appeng.client.Point;
import appeng.client.gui.ICompositeWidget;
import appeng.client.gui.Tooltip;
import appeng.client.gui.WidgetContainer;
import appeng.client.gui.me.items.PatternEncodingTermScreen;
import appeng.client.gui.style.Blitter;
import appeng.client.gui.widgets.ActionButton;
import appeng.client.gui.widgets.Scrollbar;
import appeng.menu.SlotSemantics;
import appeng.menu.me.items.PatternEncodingTermMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.galtatec.repae2bridge.menu.MatterEncodingMenuAccess;

import org.jetbrains.annotations.Nullable;

/**
 * Panel drawn in the pattern encoding terminal for matter encoding:
 * 4x2 output preview slots, a scrollbar, and an output cycle button.
 */
public final class MatterEncodingPanel implements ICompositeWidget {
    private static final Blitter BG =
        Blitter.texture("guis/pattern_modes.png").src(0, 140, 124, 66);
    private static final Blitter BG_SLOT = BG.copy().src(124, 140, 20, 22);

    /**
     * The grid shows COLS x ROWS = 8 slots, and one scroll step moves by one row of COLS outputs.
     */
    private static final int COLS = 4;
    private static final int ROWS = 2;

    private final PatternEncodingTermScreen<?> screen;
    private final PatternEncodingTermMenu menu;
    private final Scrollbar scrollbar;
    private final ActionButton cycleOutputBtn;

    private boolean visible;
    private int x;
    private int y;

    public MatterEncodingPanel(PatternEncodingTermScreen<?> screen, WidgetContainer widgets) {
        this.screen = screen;
        this.menu = screen.getMenu();

        // The scrollbar starts with an empty range, which updateBeforeRender resets every frame.
        // With wheel capture off, wheel input reaches it through onMouseWheel, and it stays hidden
        // until setVisible(true).
        this.scrollbar = widgets.addScrollBar("matterDisintegrationScrollbar", Scrollbar.SMALL);
        this.scrollbar.setRange(0, 0, COLS);
        this.scrollbar.setCaptureMouseWheel(false);
        this.scrollbar.setVisible(false);

        // The press is forwarded only when the menu carries the matter encoding hooks.
        this.cycleOutputBtn = new ActionButton(ActionItems.S_CYCLE_PROCESSING_OUTPUT, act -> {
            if (menu instanceof MatterEncodingMenuAccess access) {
                access.repAe2Bridge$cycleMatterOutputs();
            }
        });
        this.cycleOutputBtn.setHalfSize(true);
        this.cycleOutputBtn.setDisableBackground(true);
        widgets.add("matterCycleOutput", this.cycleOutputBtn);
        this.cycleOutputBtn.setVisibility(false);
    }

    @Override
    public void updateBeforeRender() {
        var outputs = previewOutputs();
        // Rows are counted by rounding up, so 9 outputs give (9 + 3) / 4 = 3 rows and a maximum
        // scroll of 3 - 2 = 1. With 8 or fewer outputs, including none, the maximum is 0.
        int totalRows = (outputs.size() + COLS - 1) / COLS;
        scrollbar.setRange(0, Math.max(0, totalRows - ROWS), ROWS);
        // Only while the panel is shown does the button follow whether cycling is possible, and
        // only then is the menu asked to keep its input amount visible.
        if (visible && menu instanceof MatterEncodingMenuAccess access) {
            cycleOutputBtn.setVisibility(access.repAe2Bridge$canCycleMatterOutputs());
            access.repAe2Bridge$ensureMatterInputAmountVisible();
        }
    }

    @Override
    public void drawBackgroundLayer(GuiGraphicsExtractor guiGraphics, Rect2i bounds, Point mouse) {
        // The background is placed 165 pixels above the bottom edge of the bounds, so its position
        // follows the screen's height.
        BG.dest(bounds.getX() + 8, bounds.getY() + bounds.getHeight() - 165)
            .blit(guiGraphics);
        drawOutputs(guiGraphics, bounds, mouse);
    }

    private void drawOutputs(GuiGraphicsExtractor guiGraphics, Rect2i bounds, Point mouse) {
        var outputs = previewOutputs();
        // Scroll counts rows, so scroll 1 starts at output 4 and shows outputs 4 to 11, stopping
        // early at the end of the list.
        int startIndex = scrollbar.getCurrentScroll() * COLS;
        int endIndex = startIndex + COLS * ROWS;

        for (int i = startIndex; i < endIndex && i < outputs.size(); i++) {
            // Slot positions use the index within the visible page, so the grid stays fixed while
            // its contents scroll.
            Rect2i slotBounds = getSlotBounds(i - startIndex);
            int renderX = bounds.getX() + slotBounds.getX();
            int renderY = bounds.getY() + slotBounds.getY();
            BG_SLOT.dest(renderX, renderY).blit(guiGraphics);

            GenericStack stack = outputs.get(i);
            ItemStack display = stack.what().wrapForDisplayOrFilter();
            if (!display.isEmpty()) {
                // The amount is clamped to the range 1 to Integer.MAX_VALUE before the cast, so an
                // amount of 0 is drawn as 1 and a long above the int range does not wrap.
                display.setCount((int) Math.min(Integer.MAX_VALUE, Math.max(1, stack.amount())));
                guiGraphics.item(display, renderX + 2, renderY + 2);
                guiGraphics.itemDecorations(Minecraft.getInstance().font, display, renderX + 2, renderY + 2);
            }
        }
    }

    @Override
    public boolean onMouseDown(Point mousePos, int button) {
        return false;
    }

    @Nullable
    @Override
    public Tooltip getTooltip(int mouseX, int mouseY) {
        GenericStack stack = getOutputAt(new Point(mouseX, mouseY));
        if (stack == null) {
            return null;
        }

        List<Component> lines = new ArrayList<>();
        lines.add(stack.what().getDisplayName());
        lines.add(Component.literal("x" + stack.amount()));
        // The entry at index 0 of the preview list is labelled primary, and indexOf finds it by
        // equality.
        if (previewOutputs().indexOf(stack) == 0) {
            lines.add(Component.translatable(
                "gui.rep_ae2_bridge.matter_encoding.primary_output"));
        }
        return new Tooltip(lines);
    }

    @Nullable
    private GenericStack getOutputAt(Point point) {
        var outputs = previewOutputs();
        if (outputs.isEmpty()) {
            return null;
        }

        int startIndex = scrollbar.getCurrentScroll() * COLS;
        int endIndex = startIndex + COLS * ROWS;
        // This uses the same page window as drawOutputs, so only a drawn slot can produce a
        // tooltip.
        for (int i = startIndex; i < endIndex && i < outputs.size(); i++) {
            if (point.isIn(getSlotBounds(i - startIndex))) {
                return outputs.get(i);
            }
        }
        return null;
    }

    /**
     * Slots start 26 px right and 12 px down from the panel origin and step by the slot sprite
     * size of 20x22. For example, index 5 is column 1, row 1, at x + 46, y + 34.
     */
    private Rect2i getSlotBounds(int index) {
        int col = index % COLS;
        int row = index / COLS;
        int slotX = x + 26 + (col * BG_SLOT.getSrcWidth());
        int slotY = y + 12 + (row * BG_SLOT.getSrcHeight());
        return new Rect2i(slotX, slotY, BG_SLOT.getSrcWidth(), BG_SLOT.getSrcHeight());
    }

    /**
     * Without the matter hooks the list is empty, which leaves the grid blank and makes every
     * tooltip lookup return null.
     */
    private List<GenericStack> previewOutputs() {
        if (menu instanceof MatterEncodingMenuAccess access) {
            return access.repAe2Bridge$getMatterPreviewOutputs();
        }
        return List.of();
    }

    @Override
    public boolean onMouseWheel(Point mousePos, double delta) {
        return scrollbar.onMouseWheel(mousePos, delta);
    }

    @Override
    public void setPosition(Point position) {
        this.x = position.getX();
        this.y = position.getY();
    }

    @Override
    public void setSize(int width, int height) {
    }

    @Override
    public Rect2i getBounds() {
        return new Rect2i(x, y, 124, 66);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        scrollbar.setVisible(visible);
        // Hiding also hides the button, then returns without changing which slot groups are
        // hidden.
        if (!visible) {
            cycleOutputBtn.setVisibility(false);
            return;
        }

        if (menu instanceof MatterEncodingMenuAccess access) {
            cycleOutputBtn.setVisibility(access.repAe2Bridge$canCycleMatterOutputs());
        }

        // While the panel is shown, the stonecutting input slots are visible and the processing
        // input and output slots are hidden.
        screen.setSlotsHidden(SlotSemantics.STONECUTTING_INPUT, false);
        screen.setSlotsHidden(SlotSemantics.PROCESSING_INPUTS, true);
        screen.setSlotsHidden(SlotSemantics.PROCESSING_OUTPUTS, true);
    }
}
