package net.galtatec.repae2bridge.compat;

/**
 * Shared slot layout for the Matter Foundry recipe display.
 */
public final class FoundryRecipeLayout {

    /** Vanilla-style 18px slot + 1px border; next slot starts 20px to the right. */
    public static final int SLOT_SIZE = 18;
    /**
     * For example, inputX(4) = 1 + 4 * 20 = 81.
     */
    public static final int SLOT_STEP = 20;

    /** Item input row at the top of the recipe. */
    public static final int INPUT_Y = 1;
    public static final int INPUT_X0 = 1;
    public static final int MAX_INPUTS = 5;

    /** Matter rows start 21px below the input row. */
    public static final int MATTER_X0 = INPUT_X0;
    /**
     * This is 22. Matter rows start at y 22, 42, 62 and 82, so the block ends at 100.
     */
    public static final int MATTER_Y0 = INPUT_Y + 21;
    public static final int MATTER_COLS = 5;
    public static final int MATTER_ROWS = 4;
    /**
     * 5 × 4 = 20 slots. Costs beyond this are not drawn.
     */
    public static final int MAX_MATTER_SLOTS = MATTER_COLS * MATTER_ROWS;

    /** Matter row the arrow and output are level with. */
    public static final int ARROW_ALIGN_MATTER_ROW = 1;

    public static final int ARROW_W = 22;
    public static final int ARROW_H = 15;
    public static final int ARROW_X = 105;
    /** Top of the matter row the arrow is aligned with. */
    public static final int ARROW_ROW_Y = MATTER_Y0 + ARROW_ALIGN_MATTER_ROW * SLOT_STEP;
    public static final int ARROW_Y = ARROW_ROW_Y + 1;

    /**
     * The output slot spans x 131 to 149, inside WIDTH 151.
     */
    public static final int OUTPUT_X = 131;
    /** Vertically aligned with the arrow row. */
    public static final int OUTPUT_Y = ARROW_ROW_Y;

    public static final int WIDTH = 151;
    public static final int HEIGHT = 130;

    /** Text under the recipe grid, below the matter block. */
    public static final int TEXT_MARGIN = 6;
    /**
     * At 106 and 116, these lines sit below the matter block, which ends at y 100, and within
     * HEIGHT 130.
     */
    public static final int TEXT_ENERGY_Y = TEXT_MARGIN + 100;
    public static final int TEXT_TIME_Y = TEXT_MARGIN + 110;

    /** Offset of the 16×16 item area inside a slot. */
    public static final int ITEM_INSET = 1;

    /** @deprecated use {@link #MATTER_Y0} */
    @Deprecated
    public static final int MATTER_Y = MATTER_Y0;

    private FoundryRecipeLayout() {
    }

    /**
     * No bounds check is done; callers stop at MAX_INPUTS.
     */
    public static int inputX(int i) {
        return INPUT_X0 + i * SLOT_STEP;
    }

    /**
     * Slots fill row by row, five per row. For example, slot 7 is column 2, row 1, giving x = 41
     * and y = 42.
     */
    public static int matterX(int slot) {
        return MATTER_X0 + (slot % MATTER_COLS) * SLOT_STEP;
    }

    public static int matterY(int slot) {
        return MATTER_Y0 + (slot / MATTER_COLS) * SLOT_STEP;
    }
}
