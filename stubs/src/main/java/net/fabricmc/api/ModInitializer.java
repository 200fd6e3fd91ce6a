// Stand-in for Fabric Loader's ModInitializer: only what evvaza calls.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
