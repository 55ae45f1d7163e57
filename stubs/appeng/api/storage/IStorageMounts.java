// Stand-in for AE2's IStorageMounts: where a storage provider mounts its storages.
package appeng.api.storage;

public interface IStorageMounts {
    void mount(MEStorage inventory, int priority);

    default void mount(MEStorage inventory) {
        mount(inventory, 0);
    }
}
