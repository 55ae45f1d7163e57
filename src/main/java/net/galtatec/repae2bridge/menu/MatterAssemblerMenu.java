/*
 * Declares the matter assembler's menu type and builds its menus through the upgradeable-menu base
 * class. It adds no slots, synced fields or client actions of its own, so the menu offers only
 * what that base class provides for the host.
 */
package net.galtatec.repae2bridge.menu;

import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.implementations.UpgradeableMenu;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.galtatec.repae2bridge.block.entity.MatterAssemblerBlockEntity;

public class MatterAssemblerMenu extends UpgradeableMenu<MatterAssemblerBlockEntity> {
    public static final MenuType<MatterAssemblerMenu> TYPE =
            MenuTypeBuilder.create(MatterAssemblerMenu::new, MatterAssemblerBlockEntity.class)
                    .buildUnregistered(Identifier.fromNamespaceAndPath("rep_ae2_bridge", "matter_assembler"));

    public MatterAssemblerMenu(int id, Inventory playerInventory, MatterAssemblerBlockEntity host) {
        super(TYPE, id, playerInventory, host);
    }
}
