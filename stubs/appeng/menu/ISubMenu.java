// Stand-in for AE2's ISubMenu: a menu opened from a host's main menu (priority, ...).
package appeng.menu;

public interface ISubMenu {
}
