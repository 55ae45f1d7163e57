// Stand-in for AE2's AEParts: the part items of AE2's buses and terminals.
package appeng.core.definitions;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;
import appeng.items.parts.PartItem;
import appeng.parts.automation.ExportBusPart;
import appeng.parts.automation.ImportBusPart;
import appeng.parts.automation.StorageBusPart;
import appeng.parts.reporting.ConversionMonitorPart;
import appeng.parts.reporting.StorageMonitorPart;
import appeng.parts.encoding.PatternEncodingTerminalPart;

import java.util.function.Function;

import net.minecraft.resources.Identifier;

public final class AEParts {
    public static final ItemDefinition<PartItem<ImportBusPart>> IMPORT_BUS = part("import_bus", ImportBusPart.class, ImportBusPart::new);
    public static final ItemDefinition<PartItem<ExportBusPart>> EXPORT_BUS = part("export_bus", ExportBusPart.class, ExportBusPart::new);
    public static final ItemDefinition<PartItem<StorageBusPart>> STORAGE_BUS = part("storage_bus", StorageBusPart.class, StorageBusPart::new);
    public static final ItemDefinition<PartItem<StorageMonitorPart>> STORAGE_MONITOR = part("storage_monitor", StorageMonitorPart.class, StorageMonitorPart::new);
    public static final ItemDefinition<PartItem<ConversionMonitorPart>> CONVERSION_MONITOR = part("conversion_monitor", ConversionMonitorPart.class,
            ConversionMonitorPart::new);
    public static final ItemDefinition<PartItem<PatternEncodingTerminalPart>> PATTERN_ENCODING_TERMINAL = part("pattern_encoding_terminal",
            PatternEncodingTerminalPart.class, PatternEncodingTerminalPart::new);

    private AEParts() {
    }

    /**
     * Only the definition is built when this class loads. The PartItem is created and registered
     * on the first get(), while AE2 registers all its part items at mod startup.
     */
    private static <T extends IPart> ItemDefinition<PartItem<T>> part(String path, Class<T> cls, Function<IPartItem<T>, T> factory) {
        return new ItemDefinition<>(Identifier.fromNamespaceAndPath("ae2", path), p -> new PartItem<>(p, cls, factory));
    }
}
