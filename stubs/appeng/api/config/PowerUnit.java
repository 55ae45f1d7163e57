// Stand-in for AE2's PowerUnit: AE and FE with their conversion ratio (2 FE = 1 AE).
package appeng.api.config;

public enum PowerUnit {
    AE(1.0),
    FE(0.5);

    public final double conversionRatio;

    PowerUnit(double conversionRatio) {
        this.conversionRatio = conversionRatio;
    }

    /** Converts an amount of this unit into the target unit. */
    public double convertTo(PowerUnit target, double value) {
        return value * this.conversionRatio / target.conversionRatio;
    }
}
