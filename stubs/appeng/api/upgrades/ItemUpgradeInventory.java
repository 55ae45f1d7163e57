// Stand-in for AE2's item upgrade inventory: card slots saved on the item stack (AEComponents.UPGRADES).
package appeng.api.upgrades;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

final class ItemUpgradeInventory extends MachineUpgradeInventory {
    private final ItemStack stack;
    private boolean loading;

    ItemUpgradeInventory(ItemStack stack, int size) {
        super(stack.getItem(), size, () -> {
        });
        this.stack = stack;
        List<GenericStack> saved = stack.get(AEComponents.UPGRADES);
        if (saved != null) {
            loading = true;
            for (int i = 0; i < Math.min(size, saved.size()); i++) {
                GenericStack gs = saved.get(i);
                if (gs != null && gs.what() instanceof AEItemKey key) {
                    setItemDirect(i, key.toStack((int) gs.amount()));
                }
            }
            loading = false;
        }
    }

    @Override
    protected void onChanged() {
        if (loading) {
            return;
        }
        List<GenericStack> list = new ArrayList<>();
        boolean any = false;
        for (int i = 0; i < size(); i++) {
            GenericStack gs = GenericStack.fromItemStack(getStackInSlot(i));
            list.add(gs);
            any |= gs != null;
        }
        stack.set(AEComponents.UPGRADES, any ? Collections.unmodifiableList(list) : null);
    }
}
