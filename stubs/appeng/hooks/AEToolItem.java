// Stand-in for AE2's AEToolItem: marks items that handle their own use on blocks.
package appeng.hooks;

public interface AEToolItem {
}
