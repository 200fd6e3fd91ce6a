/*
 * Registers the data-generation providers on one pack: models, English text, and one Spanish lore
 * provider for each of six locales.
 */
package dev.evvaza.datagen;

import java.util.List;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

public final class EvvazaDataGenerator implements DataGeneratorEntrypoint {
    @Override
    public void onInitializeDataGenerator(FabricDataGenerator generator) {
        var pack = generator.createPack();
        pack.addProvider(EvvazaModelProvider::new);
        pack.addProvider(EvvazaLanguageProvider::new);
        for (String locale : List.of("es_es","es_cl","es_mx","es_ar","es_uy","es_ve")) {
            // The lambda captures this loop's locale, so each provider writes a separate locale
            // file.
            pack.addProvider((output, registries) -> new LoreSpanishProvider(output, locale, registries));
        }
    }
}
