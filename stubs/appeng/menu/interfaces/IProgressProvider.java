// Stand-in for AE2's IProgressProvider: a menu showing a progress bar.
package appeng.menu.interfaces;

public interface IProgressProvider {
    int getCurrentProgress();

    int getMaxProgress();
}
