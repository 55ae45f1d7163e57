// Stand-in for AE2's Platform: which side the code runs on.
package appeng.util;

import net.minecraft.core.Direction;
import net.neoforged.fml.loading.FMLEnvironment;

public final class Platform {
    private Platform() {
    }

    /** True in a client (the stand-in game is a client with its integrated server). */
    public static boolean isClient() {
        return FMLEnvironment.getDist().isClient();
    }

    /** Rotates fwd a quarter turn around axis: fwd if both lie on one axis, else the direction of fwd x axis. */
    public static Direction rotateAround(Direction fwd, Direction axis) {
        if (fwd.getAxis() == axis.getAxis()) {
            return fwd;
        }
        int x = fwd.getStepY() * axis.getStepZ() - fwd.getStepZ() * axis.getStepY();
        int y = fwd.getStepZ() * axis.getStepX() - fwd.getStepX() * axis.getStepZ();
        int z = fwd.getStepX() * axis.getStepY() - fwd.getStepY() * axis.getStepX();
        for (Direction d : Direction.values()) {
            if (d.getStepX() == x && d.getStepY() == y && d.getStepZ() == z) {
                return d;
            }
        }
        throw new IllegalStateException();
    }
}
