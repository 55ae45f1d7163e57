// Stand-in for Replication's MatterPattern: an item pattern on a chip and how far its scan has got (1 = complete).
package com.buuz135.replication.api.pattern;

import net.minecraft.world.item.ItemStack;

public class MatterPattern {

    private final ItemStack stack;
    private final float completion;

    public MatterPattern(ItemStack stack, float completion) {
        this.stack = stack;
        this.completion = completion;
    }

    public ItemStack getStack() {
        return stack;
    }

    public float getCompletion() {
        return completion;
    }
}
