// Stand-in for AE2's ContainerItemStrategy: how AE2 reads and fills items that contain a key type (tanks, buckets).
package appeng.api.behaviors;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public interface ContainerItemStrategy<T extends AEKey, C> {
    /** What the item contains, or null. */
    @Nullable
    GenericStack getContainedStack(ItemStack stack);

    /** The context for the item the player carries in the menu, or null. */
    @Nullable
    C findCarriedContext(Player player, AbstractContainerMenu menu);

    long extract(C context, T what, long amount, Actionable mode);

    long insert(C context, T what, long amount, Actionable mode);

    void playFillSound(Player player, T what);

    void playEmptySound(Player player, T what);

    @Nullable
    GenericStack getExtractableContent(C context);

    Map<AEKeyType, ContainerItemStrategy<?, ?>> STRATEGIES = new LinkedHashMap<>();

    /** Registers the strategy for the key type; the key class must be the type's key class. */
    static <T extends AEKey> void register(AEKeyType keyType, Class<T> keyClass, ContainerItemStrategy<T, ?> strategy) {
        if (keyType.getKeyClass() != keyClass) {
            throw new IllegalArgumentException("Key class " + keyClass + " is not the key class of " + keyType);
        }
        STRATEGIES.put(keyType, strategy);
    }
}
