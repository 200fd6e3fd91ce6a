// Stand-in for Fabric Loader's FabricLoader: only what evvaza calls.
package net.fabricmc.loader.api;

import java.util.HashSet;
import java.util.Set;

/** The loader's view of the mods that were found on the class path. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Set<String> mods = new HashSet<>();

    public static FabricLoader getInstance() { return INSTANCE; }

    public boolean isModLoaded(String id) { return mods.contains(id); }

    public boolean isDevelopmentEnvironment() { return Boolean.getBoolean("fabric.development"); }

    /** Stand-in only: the host records each mod it loads. */
    public void addMod(String id) { mods.add(id); }
}
