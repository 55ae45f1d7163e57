// Stand-in for AE2's CraftingCubeModelData: model data telling a crafting-unit model which sides connect.
package appeng.blockentity.crafting;

import java.util.EnumSet;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.model.data.ModelData;
import net.neoforged.neoforge.model.data.ModelProperty;

public final class CraftingCubeModelData {
    public static final ModelProperty<EnumSet<Direction>> CONNECTIONS = new ModelProperty<>();

    private CraftingCubeModelData() {
    }

    public static ModelData create(EnumSet<Direction> connections) {
        return ModelData.builder().with(CONNECTIONS, EnumSet.copyOf(connections)).build();
    }
}
