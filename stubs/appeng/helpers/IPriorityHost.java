// Stand-in for AE2's IPriorityHost: something with a storage/pattern priority editable in a sub-menu.
package appeng.helpers;

import appeng.menu.ISubMenuHost;

public interface IPriorityHost extends ISubMenuHost {
    int getPriority();

    void setPriority(int newValue);
}
