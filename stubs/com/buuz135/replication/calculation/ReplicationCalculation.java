// Stand-in for Replication's ReplicationCalculation: the matter worth of items, kept in a plain map by item.
package com.buuz135.replication.calculation;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class ReplicationCalculation {

    /** Matter worth of one item, by item; filled by whoever sets up the game (tests, the stand-in world). */
    public static final Map<Item, MatterCompound> DEFAULT_MATTER_COMPOUND = new HashMap<>();

    /** The per-item matter of the stack's item, or null when the item has no known matter worth. */
    @Nullable
    public static MatterCompound getMatterCompound(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        return DEFAULT_MATTER_COMPOUND.get(stack.getItem());
    }
}
