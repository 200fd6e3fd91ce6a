// Stand-in for Fabric API's DataGeneratorEntrypoint: only what evvaza calls.
package net.fabricmc.fabric.api.datagen.v1;

/** A "fabric-datagen" entrypoint: adds its providers to the generator. */
public interface DataGeneratorEntrypoint {
    void onInitializeDataGenerator(FabricDataGenerator generator);
}
