// Stand-in for AE2's MenuTypeBuilder: makes a MenuType whose menus are built for a host by MenuOpener.
package appeng.menu.implementations;

import appeng.menu.AEBaseMenu;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

import org.jetbrains.annotations.Nullable;

public final class MenuTypeBuilder<M extends AEBaseMenu, I> {
    private static final Map<MenuType<?>, Entry<?, ?>> TYPES = new ConcurrentHashMap<>();

    private final MenuFactory<M, I> factory;
    private final Class<I> hostInterface;

    /** Builds a menu for a host. */
    @FunctionalInterface
    public interface MenuFactory<M, I> {
        M create(int containerId, Inventory playerInventory, I host);
    }

    /** What MenuOpener needs to build a menu of a type. */
    public record Entry<M extends AEBaseMenu, I>(Identifier id, MenuFactory<M, I> factory, Class<I> hostInterface) {
        public M create(int containerId, Inventory playerInventory, Object host) {
            return factory.create(containerId, playerInventory, hostInterface.cast(host));
        }
    }

    private MenuTypeBuilder(MenuFactory<M, I> factory, Class<I> hostInterface) {
        this.factory = factory;
        this.hostInterface = hostInterface;
    }

    public static <M extends AEBaseMenu, I> MenuTypeBuilder<M, I> create(MenuFactory<M, I> factory, Class<I> hostInterface) {
        return new MenuTypeBuilder<>(factory, hostInterface);
    }

    /**
     * The menu type (not put in the menu registry; the mod registers it). Menus of it are made
     * with a host through MenuOpener; MenuType.create without a host throws.
     */
    public MenuType<M> buildUnregistered(Identifier id) {
        MenuType<M> type = new MenuType<>((containerId, inv) -> {
            throw new UnsupportedOperationException("Menu " + id + " is opened through MenuOpener with its host");
        });
        TYPES.put(type, new Entry<>(id, factory, hostInterface));
        return type;
    }

    @Nullable
    public static Entry<?, ?> getEntry(MenuType<?> type) {
        return TYPES.get(type);
    }
}
