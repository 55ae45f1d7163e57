// Stand-in for Minecraft's NumericTag: a tag holding a number.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number box();

    public int intValue() { return box().intValue(); }
    public long longValue() { return box().longValue(); }
    public double doubleValue() { return box().doubleValue(); }
    public float floatValue() { return box().floatValue(); }
    public byte byteValue() { return box().byteValue(); }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).box().equals(box());
    }

    @Override
    public int hashCode() {
        return box().hashCode();
    }

    @Override
    public String toString() {
        // Leaves out the type suffix, such as b or L, that Minecraft's tag text adds.
        return String.valueOf(box());
    }
}
