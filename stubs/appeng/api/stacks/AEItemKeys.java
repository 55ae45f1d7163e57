// Stand-in for AE2's item key type (AEKeyType.items()).
package appeng.api.stacks;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

final class AEItemKeys extends AEKeyType {
    static final AEItemKeys INSTANCE = new AEItemKeys();

    private AEItemKeys() {
        super(Identifier.fromNamespaceAndPath("ae2", "i"), AEItemKey.class, Component.translatable("gui.ae2.units.items"));
    }
}
