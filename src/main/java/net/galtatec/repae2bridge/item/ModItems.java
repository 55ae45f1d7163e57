/*
 * Declares all of the mod's items on one deferred register under the rep_ae2_bridge namespace.
 * These are eight matter items, crafting components, the bridge cable part item, five tiered
 * matter storage cells and a creative cell. Entries are only created once register() attaches the
 * register to the mod event bus, so the DeferredItem fields cannot be resolved before that
 * registration has run.
 */
package net.galtatec.repae2bridge.item;

import appeng.items.parts.PartItem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.galtatec.repae2bridge.parts.CableRepAe2BridgePart;

public class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("rep_ae2_bridge");

    /**
     * String-keyed item map kept outside the deferred register, so items put here are not
     * registered through ITEMS.
     */
    public static final Map<String, Item> CUSTOM_MATTER_ITEMS = new HashMap<>();
    
    // Matter items
    public static final DeferredItem<Item> EARTH_MATTER = ITEMS.registerItem("earth", MatterItem::new);
    /**
     * Each matter item is built by MatterItem's constructor from the Item.Properties the register
     * supplies.
     */
    public static final DeferredItem<Item> NETHER_MATTER = ITEMS.registerItem("nether", MatterItem::new);
    public static final DeferredItem<Item> ORGANIC_MATTER = ITEMS.registerItem("organic", MatterItem::new);
    public static final DeferredItem<Item> ENDER_MATTER = ITEMS.registerItem("ender", MatterItem::new);
    public static final DeferredItem<Item> METALLIC_MATTER = ITEMS.registerItem("metallic", MatterItem::new);
    public static final DeferredItem<Item> PRECIOUS_MATTER = ITEMS.registerItem("precious", MatterItem::new);
    public static final DeferredItem<Item> LIVING_MATTER = ITEMS.registerItem("living", MatterItem::new);
    public static final DeferredItem<Item> QUANTUM_MATTER = ITEMS.registerItem("quantum", MatterItem::new);

    // Components, housings and the bridge cable part
    public static final DeferredItem<Item> MATTER_CELL_HOUSING = ITEMS.registerItem("matter_cell_housing", Item::new);
    public static final DeferredItem<Item> FLUIXING_REPLICA_ALLOY = ITEMS.registerItem("fluixing_replica_alloy", Item::new);
    /**
     * PartItem links the item to the CableRepAe2BridgePart class and to the factory that creates
     * the part when it is placed.
     */
    public static final DeferredItem<PartItem<CableRepAe2BridgePart>> CABLE_REP_AE2_BRIDGE = ITEMS.registerItem("cable_rep_ae2_bridge", props -> new PartItem<>(props, CableRepAe2BridgePart.class, CableRepAe2BridgePart::new));
    public static final DeferredItem<Item> REPLICA_PROCESSOR = ITEMS.registerItem("replica_processor", Item::new);
    public static final DeferredItem<Item> MATTER_INFUSED_CRYSTAL = ITEMS.registerItem("matter_infused_crystal", Item::new);
    public static final DeferredItem<Item> MEGA_MATTER_CELL_HOUSING = ITEMS.registerItem("mega_matter_cell_housing", Item::new);

    // Matter Storage Cells
    public static final DeferredItem<MatterStorageCell> MATTER_CELL_1K = ITEMS.registerItem("matter_storage_cell_1k",
            props -> new MatterStorageCell(props.stacksTo(1), 0.5, 128, 1));
    /**
     * The cell arguments are idle drain, total bytes and bytes per type. Each tier multiplies the
     * bytes by four (128, 512, 2048, 8192, 32768) and adds 0.5 to the drain, and every tier costs
     * 1 byte per type. Every cell stacks to 1.
     */
    public static final DeferredItem<MatterStorageCell> MATTER_CELL_4K = ITEMS.registerItem("matter_storage_cell_4k",
            props -> new MatterStorageCell(props.stacksTo(1), 1.0, 512, 1));
    public static final DeferredItem<MatterStorageCell> MATTER_CELL_16K = ITEMS.registerItem("matter_storage_cell_16k",
            props -> new MatterStorageCell(props.stacksTo(1), 1.5, 2048, 1));
    public static final DeferredItem<MatterStorageCell> MATTER_CELL_64K = ITEMS.registerItem("matter_storage_cell_64k",
            props -> new MatterStorageCell(props.stacksTo(1), 2.0, 8192, 1));
    public static final DeferredItem<MatterStorageCell> MATTER_CELL_256K = ITEMS.registerItem("matter_storage_cell_256k",
            props -> new MatterStorageCell(props.stacksTo(1), 2.5, 32768, 1));
    /**
     * The creative cell takes no capacity or drain values, only the single-item stack limit.
     */
    public static final DeferredItem<MatterCreativeCellItem> MATTER_CELL_CREATIVE = ITEMS.registerItem("matter_storage_cell_creative",
            props -> new MatterCreativeCellItem(props.stacksTo(1)));

    /**
     * Must receive the mod event bus so the deferred entries above are registered when the
     * registry event fires.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
