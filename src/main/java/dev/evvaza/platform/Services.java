package dev.evvaza.platform;

import java.util.ServiceLoader;

/**
 * Holds the platform helpers, each found through {@link ServiceLoader}: every loader lists its own
 * implementations in META-INF/services, so common code reaches the loader without importing it.
 */
public final class Services {
    public static final IPlatformHelper PLATFORM = load(IPlatformHelper.class);
    public static final IRegistryHelper REGISTRY = load(IRegistryHelper.class);
    public static final INetworkHelper NETWORK = load(INetworkHelper.class);

    /**
     * With no implementation listed, the throw happens during class initialisation, so Services
     * fails to load at all; with several, the first found wins.
     */
    private static <T> T load(Class<T> type) {
        return ServiceLoader.load(type, Services.class.getClassLoader()).findFirst()
                .orElseThrow(() -> new IllegalStateException("No " + type.getName() + " service is listed for this loader"));
    }

    private Services() {
    }
}
