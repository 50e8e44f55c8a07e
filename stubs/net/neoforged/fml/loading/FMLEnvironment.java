// Stand-in for FML's net.neoforged.fml.loading.FMLEnvironment: the physical side, set by the host.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * CLIENT by default; FML follows the launch.
     */
    private static volatile Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }

    public static Dist getDist() {
        return dist;
    }

    /** Host side: sets the physical side the game runs on. */
    public static void setDist(Dist newDist) {
        dist = newDist;
    }
}
