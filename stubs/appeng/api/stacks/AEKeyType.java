// Stand-in for AE2's AEKeyType: a kind of key (items, matter, ...) with its id, key class and units.
package appeng.api.stacks;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public abstract class AEKeyType {
    private final Identifier id;
    private final Class<? extends AEKey> keyClass;
    private final Component description;

    protected AEKeyType(Identifier id, Class<? extends AEKey> keyClass, Component description) {
        this.id = id;
        this.keyClass = keyClass;
        this.description = description;
    }

    /** The item key type. */
    public static AEKeyType items() {
        return AEItemKeys.INSTANCE;
    }

    public final Identifier getId() {
        return id;
    }

    public final Class<? extends AEKey> getKeyClass() {
        return keyClass;
    }

    /** True when the key is of this type's key class. */
    public final boolean contains(AEKey key) {
        return keyClass.isInstance(key);
    }

    public Component getDescription() {
        return description;
    }

    /** Amount moved by one operation of an import/export bus. */
    public int getAmountPerOperation() {
        return 1;
    }

    /** Amount stored in one byte of a storage cell. */
    public int getAmountPerByte() {
        return 8;
    }

    /** Amount that makes up one displayed unit. */
    public int getAmountPerUnit() {
        return 1;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
