/*
 * Answers IPlatformHelper's platform queries for Fabric. The platform is always the FABRIC
 * constant, while mod presence and development mode are each read from the Fabric loader singleton
 * on every call.
 */
package dev.evvaza.fabric.platform;

import dev.evvaza.platform.IPlatformHelper;
import dev.evvaza.platform.PlatformType;

import net.fabricmc.loader.api.FabricLoader;

public class FabricPlatformHelper implements IPlatformHelper {
    @Override
    public PlatformType getPlatform() {
        return PlatformType.FABRIC;
    }

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }
}
