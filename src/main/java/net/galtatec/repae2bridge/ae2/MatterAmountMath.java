package net.galtatec.repae2bridge.ae2;

/**
 * Whole-unit matter amounts for a number of crafts.
 */
public final class MatterAmountMath {

    private MatterAmountMath() {
    }

    /**
     * Each item costs its matter value rounded up, as one craft is charged elsewhere, and that is
     * multiplied by the count. Example: 2.3 per item over 4 items gives 3 * 4 = 12, not 10. A
     * non-positive value or count gives 0, and an overflowing product saturates at
     * Long.MAX_VALUE.
     */
    public static long ceilTimesCount(double perItem, long count) {
        if (count <= 0L || !(perItem > 0.0D)) {
            return 0L;
        }
        double ceil = Math.ceil(perItem);
        if (ceil >= (double) Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        }
        long unit = (long) ceil;
        if (unit > Long.MAX_VALUE / count) {
            return Long.MAX_VALUE;
        }
        return unit * count;
    }
}
