/*
 * Answers the common code's platform questions from NeoForge's loader: a fixed NEOFORGE type, mod
 * presence from the ModList, and development mode as the inverse of FMLEnvironment's production
 * flag.
 */
package dev.evvaza.neoforge.platform;

import dev.evvaza.platform.IPlatformHelper;
import dev.evvaza.platform.PlatformType;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;

public class NeoForgePlatformHelper implements IPlatformHelper {
    @Override
    public PlatformType getPlatform() {
        return PlatformType.NEOFORGE;
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return !FMLEnvironment.isProduction();
    }
}
