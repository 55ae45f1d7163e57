/*
 * Links the Matter Foundry screen to its block entity. The constructor binds the host's input and
 * output inventories to semantic slots and registers the dump action. On the server,
 * broadcastChanges copies progress and energy from the host into GuiSync fields and pushes the
 * matter display. On the client, the getters read those fields and clamp the divisors. The dump
 * button works as a client action: the client sends its name, and the server runs the handler
 * against the host.
 */
package net.galtatec.repae2bridge.menu;

import appeng.api.config.Settings;
import appeng.api.config.YesNo;
import appeng.api.util.IConfigManager;
import appeng.menu.SlotSemantic;
import appeng.menu.SlotSemantics;
import appeng.menu.guisync.GuiSync;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.implementations.UpgradeableMenu;
import appeng.menu.interfaces.IProgressProvider;
import appeng.menu.slot.AppEngSlot;
import appeng.menu.slot.OutputSlot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.galtatec.repae2bridge.block.entity.FoundrySlotInventory;
import net.galtatec.repae2bridge.block.entity.MatterFoundryBlockEntity;

/**
 * Matter Foundry menu: five input slots, one output slot, progress and energy synced to the client.
 */
public class MatterFoundryMenu extends UpgradeableMenu<MatterFoundryBlockEntity> implements IProgressProvider {
    public static final MenuType<MatterFoundryMenu> TYPE =
            MenuTypeBuilder.create(MatterFoundryMenu::new, MatterFoundryBlockEntity.class)
                    .buildUnregistered(Identifier.fromNamespaceAndPath("rep_ae2_bridge", "matter_foundry"));

    /**
     * There is one semantic per input index, in order 0 to 4; getFoundryInputSlots depends on this
     * order to return the slots by index.
     */
    public static final SlotSemantic FOUNDRY_IN_0 = SlotSemantics.register("FOUNDRY_IN_0", false);
    public static final SlotSemantic FOUNDRY_IN_1 = SlotSemantics.register("FOUNDRY_IN_1", false);
    public static final SlotSemantic FOUNDRY_IN_2 = SlotSemantics.register("FOUNDRY_IN_2", false);
    public static final SlotSemantic FOUNDRY_IN_3 = SlotSemantics.register("FOUNDRY_IN_3", false);
    public static final SlotSemantic FOUNDRY_IN_4 = SlotSemantics.register("FOUNDRY_IN_4", false);

    private static final String ACTION_DUMP_MATTER = "dumpMatterBuffer";

    /**
     * These are raw tick counts from the host; a progress bar reads them through
     * getCurrentProgress and getMaxProgress.
     */
    @GuiSync(10)
    public int craftingProgress;
    @GuiSync(11)
    public int craftingMaxProgress;
    @GuiSync(12)
    public int energyStored;
    @GuiSync(13)
    public int energyCapacity;
    /**
     * This is filled from the host's config manager in loadSettingsFromHost, not in
     * broadcastChanges, and reads NO until that first load.
     */
    @GuiSync(14)
    public YesNo autoExport = YesNo.NO;

    public MatterFoundryMenu(int id, Inventory playerInventory, MatterFoundryBlockEntity host) {
        super(TYPE, id, playerInventory, host);
        // The handler takes no argument and runs on the server when the client sends
        // ACTION_DUMP_MATTER.
        registerClientAction(ACTION_DUMP_MATTER, this::dumpMatterBufferServer);

        FoundrySlotInventory inputs = host.getInputInventory();
        addSlot(new AppEngSlot(inputs, 0), FOUNDRY_IN_0);
        addSlot(new AppEngSlot(inputs, 1), FOUNDRY_IN_1);
        addSlot(new AppEngSlot(inputs, 2), FOUNDRY_IN_2);
        addSlot(new AppEngSlot(inputs, 3), FOUNDRY_IN_3);
        addSlot(new AppEngSlot(inputs, 4), FOUNDRY_IN_4);
        addSlot(new OutputSlot(host.getOutputInventory(), 0, null), SlotSemantics.MACHINE_OUTPUT);
    }

    public void dumpMatterBuffer() {
        // The client only sends the request; the host's buffer is changed on the server alone.
        if (isClientSide()) {
            sendClientAction(ACTION_DUMP_MATTER);
            return;
        }
        dumpMatterBufferServer();
    }

    private void dumpMatterBufferServer() {
        // With a null host the dump does nothing instead of throwing.
        if (getHost() != null) {
            getHost().dumpMatterBuffer();
        }
    }

    @Override
    protected void loadSettingsFromHost(IConfigManager cm) {
        autoExport = cm.getSetting(Settings.AUTO_EXPORT);
    }

    public YesNo getAutoExport() {
        return autoExport;
    }

    @Override
    public void broadcastChanges() {
        if (isServerSide() && getHost() != null) {
            craftingProgress = getHost().getProgress();
            craftingMaxProgress = getHost().getMaxProgress();
            energyStored = getHost().getFeStored();
            // Clamped to at least 1 so that a host reporting zero capacity cannot cause a division
            // by zero. For example, capacity 0 syncs as 1, and 0 FE stored then draws as 0 of 1.
            energyCapacity = Math.max(1, getHost().getFeCapacity());
            // Runs on every server broadcast, so the client's matter display follows the host
            // while the menu is open.
            getHost().syncMatterDisplayToClient();
        }
        super.broadcastChanges();
    }

    @Override
    public int getCurrentProgress() {
        return craftingProgress;
    }

    @Override
    public int getMaxProgress() {
        // Same clamp on the client: before the first sync, or while the max is 0, progress reads
        // as 0 of 1 instead of dividing by zero.
        return Math.max(1, craftingMaxProgress);
    }

    public int getEnergyStored() {
        return energyStored;
    }

    public int getEnergyCapacity() {
        // Clamped again because energyCapacity starts at 0 on the client until the first sync
        // arrives.
        return Math.max(1, energyCapacity);
    }

    public List<Slot> getFoundryInputSlots() {
        // Concatenates the lists for each semantic in index order 0 to 4, so position i in the
        // result is input slot i.
        List<Slot> slots = new ArrayList<>(5);
        slots.addAll(getSlots(FOUNDRY_IN_0));
        slots.addAll(getSlots(FOUNDRY_IN_1));
        slots.addAll(getSlots(FOUNDRY_IN_2));
        slots.addAll(getSlots(FOUNDRY_IN_3));
        slots.addAll(getSlots(FOUNDRY_IN_4));
        return slots;
    }

    public List<Slot> getPlayerSlotsForTransfer() {
        // Main inventory slots come before hotbar slots: 27 plus 9 gives the initial capacity of
        // 36.
        List<Slot> slots = new ArrayList<>(36);
        slots.addAll(getSlots(SlotSemantics.PLAYER_INVENTORY));
        slots.addAll(getSlots(SlotSemantics.PLAYER_HOTBAR));
        return slots;
    }
}
