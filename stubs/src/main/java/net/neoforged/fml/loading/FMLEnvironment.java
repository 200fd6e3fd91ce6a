// Stand-in for FML's FMLEnvironment: only what evvaza calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    static Dist dist = Dist.DEDICATED_SERVER;

    public static Dist getDist() { return dist; }

    /**
     * This is always false here; FML answers true when run outside a development environment.
     */
    public static boolean isProduction() { return false; }

    private FMLEnvironment() {
    }
}
