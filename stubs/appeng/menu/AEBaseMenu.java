// Stand-in for AE2's AEBaseMenu: a menu on a host with semantic slots and named client actions.
package appeng.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Client actions: the stand-in game runs client and server in one process and a menu is one
 * object, so sendClientAction runs the registered handler directly. @GuiSync fields need no
 * copying for the same reason.
 */
public abstract class AEBaseMenu extends AbstractContainerMenu {
    private final Inventory playerInventory;
    private final Object target;
    private final Map<SlotSemantic, List<Slot>> semanticSlots = new LinkedHashMap<>();
    private final Map<String, ClientAction<?>> clientActions = new HashMap<>();

    private record ClientAction<T>(Class<T> argClass, Consumer<T> handler) {
        void run(Object arg) {
            handler.accept(argClass.cast(arg));
        }
    }

    public AEBaseMenu(MenuType<?> menuType, int id, Inventory playerInventory, Object host) {
        super(menuType, id);
        this.playerInventory = playerInventory;
        this.target = host;
    }

    public Object getTarget() {
        return target;
    }

    public Player getPlayer() {
        return playerInventory.player;
    }

    public boolean isClientSide() {
        return getPlayer().level().isClientSide();
    }

    public boolean isServerSide() {
        return !isClientSide();
    }

    protected Slot addSlot(Slot slot, SlotSemantic semantic) {
        addSlot(slot);
        semanticSlots.computeIfAbsent(semantic, s -> new ArrayList<>()).add(slot);
        return slot;
    }

    public List<Slot> getSlots(SlotSemantic semantic) {
        return Collections.unmodifiableList(semanticSlots.getOrDefault(semantic, List.of()));
    }

    /** The player's 27 inventory slots (PLAYER_INVENTORY) and 9 hotbar slots (PLAYER_HOTBAR). */
    protected void createPlayerInventorySlots(Inventory playerInventory) {
        for (int i = 9; i < 36; i++) {
            addSlot(new Slot(playerInventory, i, 0, 0), SlotSemantics.PLAYER_INVENTORY);
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(playerInventory, i, 0, 0), SlotSemantics.PLAYER_HOTBAR);
        }
    }

    protected <T> void registerClientAction(String name, Class<T> argClass, Consumer<T> handler) {
        if (clientActions.put(name, new ClientAction<>(argClass, handler)) != null) {
            throw new IllegalArgumentException("Client action registered twice: " + name);
        }
    }

    protected void registerClientAction(String name, Runnable handler) {
        registerClientAction(name, Void.class, v -> handler.run());
    }

    /** Runs the action's server-side handler (see the class comment). */
    protected void sendClientAction(String name, Object arg) {
        ClientAction<?> action = clientActions.get(name);
        if (action == null) {
            throw new IllegalArgumentException("Unknown client action: " + name);
        }
        action.run(arg);
    }

    protected void sendClientAction(String name) {
        sendClientAction(name, null);
    }

    /**
     * Shift-click: a player-side slot's stack moves into the first host slots that accept it,
     * a host slot's stack moves into the player's inventory.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot from = slots.get(index);
        ItemStack stack = from.getItem();
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        boolean fromPlayer = from.container == playerInventory;
        ItemStack moving = stack.copy();
        int before = moving.getCount();
        for (Slot to : slots) {
            if (moving.isEmpty()) {
                break;
            }
            if ((to.container == playerInventory) == fromPlayer || !to.mayPlace(moving)) {
                continue;
            }
            moving = to.safeInsert(moving);
        }
        if (moving.getCount() == before) {
            return ItemStack.EMPTY;
        }
        from.set(moving.isEmpty() ? ItemStack.EMPTY : moving);
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
