// Stand-in for AE2's BaseInternalInventory: base class of slot inventories (size, get and setItemDirect given by subclasses).
package appeng.api.inventories;

public abstract class BaseInternalInventory implements InternalInventory {
}
