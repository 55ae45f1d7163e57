/*
 * Draws the foundry's menu screen. The constructor adds a priority button, an auto-export toggle,
 * a matter-dump button and a vertical progress bar. Before each frame, updateBeforeRender copies
 * the progress percentage and the auto-export setting from the menu onto those widgets. drawFG
 * then matches the current input stacks against the foundry recipes and asks the block entity for
 * the matter display slots of that match. It draws up to 18 of those slots in a 9x2 grid, each
 * with a matter icon, a half-size buffered/required label and a hover tooltip. The grid is only
 * drawn when the menu's host is a MatterFoundryBlockEntity.
 */
package net.galtatec.repae2bridge.client.gui;

import appeng.api.config.Settings;
import appeng.api.config.YesNo;
import appeng.client.gui.implementations.UpgradeableScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.ProgressBar;
import appeng.client.gui.widgets.ServerSettingToggleButton;
import appeng.client.gui.widgets.SettingToggleButton;

import guideme.PageAnchor;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.galtatec.repae2bridge.block.entity.FoundryMatterBuffer;
import net.galtatec.repae2bridge.block.entity.MatterFoundryBlockEntity;
import net.galtatec.repae2bridge.compat.FoundryRecipeLists;
import net.galtatec.repae2bridge.menu.MatterFoundryMenu;
import net.galtatec.repae2bridge.recipe.MatterFoundryRecipe;
import net.galtatec.repae2bridge.recipe.MatterFoundryRecipeInput;
import net.galtatec.repae2bridge.util.MatterTypeUtil;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fStack;

/**
 * Foundry screen: draws matter type icons with small compact {@code buffered/required} labels.
 */
@SuppressWarnings("null")
public class MatterFoundryScreen extends UpgradeableScreen<MatterFoundryMenu> {
    /**
     * The grid origin is in the same screen-relative frame as relMouseX/relMouseY in drawFG, so
     * hit tests compare directly against the cell x and y.
     */
    private static final int MATTER_ORIGIN_X = 7;
    private static final int MATTER_ORIGIN_Y = 81;
    private static final int MATTER_COLS = 9;
    private static final int MATTER_ROWS = 2;
    /**
     * Cells are 18 wide but only 17 tall, so the second row starts at y = 81 + 17 = 98.
     */
    private static final int MATTER_SLOT_W = 18;
    private static final int MATTER_SLOT_H = 17;
    private static final float LABEL_SCALE = 0.5f;
    /** Pure white. */
    private static final int LABEL_COLOR = 0xFFFFFFFF;
    /**
     * These suffixes stand for successive powers of 1000. Past 'T' no suffix is added, so the
     * number in front keeps growing instead.
     */
    private static final char[] COMPACT_SUFFIXES = { 'k', 'M', 'B', 'T' };

    private final ProgressBar craftProgress;
    private final SettingToggleButton<YesNo> autoExportBtn;

    public MatterFoundryScreen(MatterFoundryMenu menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);

        this.widgets.addOpenPriorityButton();

        // The toggle starts at NO, but updateBeforeRender overwrites its shown value from the menu
        // on every frame.
        autoExportBtn = new ServerSettingToggleButton<>(Settings.AUTO_EXPORT, YesNo.NO);
        addToLeftToolbar(autoExportBtn);
        // The button receives the menu's dumpMatterBuffer as a method reference to call back into.
        addToLeftToolbar(new FoundryDumpMatterButton(menu::dumpMatterBuffer));

        // The bar reads its values from the menu. The "progressBar" key links the style image to
        // the widget registered on the next line.
        craftProgress = new ProgressBar(this.menu,
                style.getImage("progressBar"), ProgressBar.Direction.VERTICAL);
        widgets.add("progressBar", craftProgress);
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();
        // max is forced to at least 1 so the division cannot be by zero. For example, cur 30 and
        // max 120 gives 25%, and min caps an overshoot at 100%.
        int max = Math.max(1, this.menu.getMaxProgress());
        int cur = this.menu.getCurrentProgress();
        int pct = Math.min(100, (cur * 100) / max);
        craftProgress.setFullMsg(Component.literal(pct + "%"));
        autoExportBtn.set(this.menu.getAutoExport());
    }

    @Override
    public void drawFG(GuiGraphicsExtractor guiGraphics, int offsetX, int offsetY, int mouseX, int mouseY) {
        super.drawFG(guiGraphics, offsetX, offsetY, mouseX, mouseY);

        // For any other host only the base foreground is drawn.
        if (!((Object) menu.getHost() instanceof MatterFoundryBlockEntity foundry)) {
            return;
        }

        int relMouseX = mouseX - offsetX;
        int relMouseY = mouseY - offsetY;

        MatterFoundryRecipe matched = findMenuFoundryRecipe();
        List<FoundryMatterBuffer.DisplaySlot> slots = foundry.getMatterDisplaySlots(matched);
        for (int i = 0; i < Math.min(18, slots.size()); i++) {
            FoundryMatterBuffer.DisplaySlot slot = slots.get(i);
            // An empty slot is skipped but keeps its index, so the slots after it do not shift
            // into its cell.
            if (slot.isEmpty()) {
                continue;
            }

            // Index 10, for example, maps to col 1 and row 1, so the cell sits at x = 7 + 18 = 25
            // and y = 81 + 17 = 98.
            int col = i % MATTER_COLS;
            int row = i / MATTER_COLS;
            if (row >= MATTER_ROWS) {
                break;
            }

            int x = MATTER_ORIGIN_X + col * MATTER_SLOT_W;
            int y = MATTER_ORIGIN_Y + row * MATTER_SLOT_H;

            // The 16-pixel item is moved one pixel right to centre it in the 18-pixel cell.
            int itemX = x + 1;
            int itemY = y;

            if (slot.type() != null) {
                Item displayItem = MatterTypeUtil.getDisplayItemForMatterType(slot.type());
                if (displayItem != null) {
                    ItemStack icon = new ItemStack(displayItem);
                    guiGraphics.item(icon, itemX, itemY);
                }
            }

            // buffered is rounded down and required is rounded up, so 2.7/3.2 shows as 2/4. When
            // required is zero or less, the label and tooltip are skipped but the icon stays.
            long buffered = (long) Math.floor(slot.buffered());
            long required = (long) Math.ceil(slot.required());
            if (required <= 0) {
                continue;
            }
            String label = formatCompact(buffered) + "/" + formatCompact(required);

            // This places the label 11 pixels below the icon's top edge, over the lower part of
            // the icon.
            drawSmallWhiteLabel(guiGraphics, label, itemX, itemY + 16 / 2 + 3);

            if (relMouseX >= x && relMouseX < (x + MATTER_SLOT_W)
                    && relMouseY >= y && relMouseY < (y + MATTER_SLOT_H)) {
                // The tooltip shows the full, uncompacted numbers, and "?" when the slot has no
                // matter type.
                String name = slot.type() != null ? slot.type().getName() : "?";
                String full = buffered + "/" + required;
                drawTooltip(guiGraphics, relMouseX, relMouseY, List.of(Component.literal(name + ": " + full)));
            }
        }
    }

    /**
     * Best-effort match for the current foundry inputs; null when the inputs are empty or nothing matches.
     */
    private @Nullable MatterFoundryRecipe findMenuFoundryRecipe() {
        if (getPlayer().level() == null) {
            return null;
        }
        List<Slot> inputs = menu.getFoundryInputSlots();
        ItemStack[] stacks = new ItemStack[inputs.size()];
        // When every input slot is empty, no recipe lookup runs and the display gets a null
        // recipe.
        boolean hasAny = false;
        for (int i = 0; i < inputs.size(); i++) {
            stacks[i] = inputs.get(i).getItem();
            if (!stacks[i].isEmpty()) {
                hasAny = true;
            }
        }
        if (!hasAny) {
            return null;
        }
        MatterFoundryRecipeInput input = new MatterFoundryRecipeInput(stacks);
        Level level = getPlayer().level();
        // This runs on every frame. The first recipe in FoundryRecipeLists.collect() order that
        // matches wins.
        for (RecipeHolder<MatterFoundryRecipe> holder : FoundryRecipeLists.collect()) {
            if (holder.value().matches(input, level)) {
                return holder.value();
            }
        }
        return null;
    }

    /**
     * Text is drawn at the origin after the translate, so the scale shrinks the label around (x,
     * y) without moving it. The push and pop keep the scale from leaking into later drawing.
     */
    private void drawSmallWhiteLabel(GuiGraphicsExtractor guiGraphics, String label, int x, int y) {
        Matrix3x2fStack pose = guiGraphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(LABEL_SCALE);
        guiGraphics.text(this.font, label, 0, 0, LABEL_COLOR, true);
        pose.popMatrix();
    }

    /**
     * Negative values count as 0 and anything below 1000 is printed as is. For example, 1500
     * becomes 1.5k, 2000 becomes "2.0", which is trimmed to 2k, 123456 becomes 123k with no
     * decimal, and 5e15 stays at 5000T.
     */
    static String formatCompact(long amount) {
        long value = Math.max(0L, amount);
        if (value < 1000L) {
            return Long.toString(value);
        }

        double scaled = value;
        int suffix = -1;
        while (scaled >= 1000.0d && suffix < COMPACT_SUFFIXES.length - 1) {
            scaled /= 1000.0d;
            suffix++;
        }

        String number;
        if (scaled >= 100.0d) {
            number = String.format(Locale.ROOT, "%.0f", scaled);
        } else {
            number = String.format(Locale.ROOT, "%.1f", scaled);
            if (number.endsWith(".0")) {
                number = number.substring(0, number.length() - 2);
            }
        }

        return number + COMPACT_SUFFIXES[suffix];
    }

    /**
     * The guide topic is looked up for the menu's target and may be null.
     */
    protected @Nullable PageAnchor getHelpTopic() {
        return AddonGuideHelp.topicForTarget(getMenu().getTarget());
    }

    /**
     * Opens the guide for the player at the topic from getHelpTopic.
     */
    protected void openHelp() {
        AddonGuideHelp.open(getPlayer(), getHelpTopic());
    }
}
