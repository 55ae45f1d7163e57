// Stand-in for EMI's EmiCraftContext: the open menu and which button was pressed.
package dev.emi.emi.api.recipe.handler;

import net.minecraft.world.inventory.AbstractContainerMenu;

public class EmiCraftContext<T extends AbstractContainerMenu> {
    public enum Type {
        FILL_BUTTON, CRAFTABLE
    }

    private final T menu;
    private final Type type;

    public EmiCraftContext(T menu, Type type) {
        this.menu = menu;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public T getScreenHandler() {
        return menu;
    }
}
