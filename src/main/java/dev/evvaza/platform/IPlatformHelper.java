/*
 * Queries the running mod loader, loaded mod ids and development mode.
 */
package dev.evvaza.platform;

public interface IPlatformHelper {
    PlatformType getPlatform();
    boolean isModLoaded(String modId);
    boolean isDevelopmentEnvironment();
}
