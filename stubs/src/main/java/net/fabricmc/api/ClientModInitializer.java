// Stand-in for Fabric Loader's ClientModInitializer: only what evvaza calls.
package net.fabricmc.api;

/** A "client" entrypoint. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
