// Stand-in for AE2's MenuLocator: finds the host a menu is opened for.
package appeng.menu.locator;

import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public interface MenuLocator {
    /** The host if it is of the class, else null. */
    @Nullable
    <T> T locate(Player player, Class<T> hostInterface);
}
