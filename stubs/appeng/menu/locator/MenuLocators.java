// Stand-in for AE2's MenuLocators: locators for a block entity or a part.
package appeng.menu.locator;

import appeng.api.parts.IPart;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class MenuLocators {
    private MenuLocators() {
    }

    public static MenuLocator forBlockEntity(BlockEntity be) {
        return new HostLocator(be);
    }

    public static MenuLocator forPart(IPart part) {
        return new HostLocator(part);
    }

    /**
     * Holds the host itself, while AE2's locators store its position instead.
     */
    private record HostLocator(Object host) implements MenuLocator {
        @Override
        public <T> T locate(Player player, Class<T> hostInterface) {
            return hostInterface.isInstance(host) ? hostInterface.cast(host) : null;
        }
    }
}
