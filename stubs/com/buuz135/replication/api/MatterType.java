// Stand-in for Replication's MatterType: the built-in matter types, one shared instance each.
package com.buuz135.replication.api;

public final class MatterType implements IMatterType {

    public static final MatterType EMPTY = new MatterType("empty");
    public static final MatterType EARTH = new MatterType("earth");
    public static final MatterType NETHER = new MatterType("nether");
    public static final MatterType ORGANIC = new MatterType("organic");
    public static final MatterType ENDER = new MatterType("ender");
    public static final MatterType METALLIC = new MatterType("metallic");
    public static final MatterType PRECIOUS = new MatterType("precious");
    public static final MatterType LIVING = new MatterType("living");
    public static final MatterType QUANTUM = new MatterType("quantum");

    private final String name;

    private MatterType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
