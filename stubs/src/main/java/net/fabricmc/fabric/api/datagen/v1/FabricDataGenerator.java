// Stand-in for Fabric API's FabricDataGenerator: only what evvaza calls.
package net.fabricmc.fabric.api.datagen.v1;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataProvider;

/** Collects the providers of one mod's packs; run() has each write its files under the output folder. */
public final class FabricDataGenerator {
    private final Path output;
    private final String modId;
    private final List<DataProvider> providers = new ArrayList<>();

    public FabricDataGenerator(Path output, String modId) {
        this.output = output;
        this.modId = modId;
    }

    public Pack createPack() {
        return new Pack(new FabricPackOutput(output, modId));
    }

    /** Runs the providers in the order they were added. */
    public void run() throws IOException {
        for (DataProvider provider : providers) provider.run();
    }

    public final class Pack {
        private final FabricPackOutput output;
        /**
         * Registry-dependent providers get a lookup with no methods of its own, unlike Fabric,
         * which hands them the game's registries.
         */
        private final CompletableFuture<HolderLookup.Provider> registries =
                CompletableFuture.completedFuture(new HolderLookup.Provider() { });

        private Pack(FabricPackOutput output) {
            this.output = output;
        }

        public <T extends DataProvider> T addProvider(Factory<T> factory) {
            T provider = factory.create(output);
            providers.add(provider);
            return provider;
        }

        public <T extends DataProvider> T addProvider(RegistryDependentFactory<T> factory) {
            T provider = factory.create(output, registries);
            providers.add(provider);
            return provider;
        }

        @FunctionalInterface
        public interface Factory<T extends DataProvider> {
            T create(FabricPackOutput output);
        }

        @FunctionalInterface
        public interface RegistryDependentFactory<T extends DataProvider> {
            T create(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registries);
        }
    }
}
