/*
 * Five column values, each serialized under a fixed lowercase name through StringRepresentable.
 */
package net.galtatec.repae2bridge.block.custom;

import net.minecraft.util.StringRepresentable;

public enum ChamberColumn implements StringRepresentable {
    NONE("none"),
    INT("int"),
    X("x"),
    Y("y"),
    Z("z");

    private final String name;

    ChamberColumn(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
