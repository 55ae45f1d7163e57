// Stand-in for Minecraft's Player: a living entity with an inventory; its main hand is the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class Player extends LivingEntity {
    private final Inventory inventory;
    private final String name;
    private boolean shiftKeyDown;
    /** The open menu, or null when none is open. */
    @Nullable
    public AbstractContainerMenu containerMenu;
    /** Messages shown to this player (overlay and chat), kept for inspection. */
    private final List<Component> messages = new ArrayList<>();

    public Player(Level level, UUID uuid, String name) {
        super(level);
        setUUID(uuid);
        this.name = name;
        this.inventory = new Inventory(this);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Component getName() {
        return Component.literal(name);
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setItem(inventory.getSelectedSlot(), stack);
        } else {
            inventory.setItem(Inventory.SLOT_OFFHAND, stack);
        }
    }

    @Override
    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public void sendOverlayMessage(Component message) {
        // Only stores the message for getReceivedMessages, while Minecraft shows an overlay
        // message on the player's screen.
        messages.add(message);
    }

    public List<Component> getReceivedMessages() {
        return messages;
    }
}
