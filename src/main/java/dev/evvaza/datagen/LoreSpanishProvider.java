/*
 * Builds one Spanish language file for the locale passed in. The lore entries come first, using
 * their Spanish title, reply and pages. Then the shared magic and lore UI helpers run with the
 * Spanish flag. Last come fixed Spanish keybinding, scroll item and tooltip strings. The generator
 * makes one instance per Spanish locale, and every instance writes the same text.
 */
package dev.evvaza.datagen;

import dev.evvaza.lore.LoreLibrary;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricLanguageProvider;
import net.minecraft.core.HolderLookup;

public final class LoreSpanishProvider extends FabricLanguageProvider {
    /**
     * The locale reaches the superclass, so it chooses the name of the output file. For example,
     * "es_mx" gives a separate file from "es_es".
     */
    public LoreSpanishProvider(FabricPackOutput output, String locale, CompletableFuture<HolderLookup.Provider> registries) { super(output, locale, registries); }
    @Override public void generateTranslations(HolderLookup.Provider registries, TranslationBuilder b) {
        for (var e : LoreLibrary.all()) {
            // The keys use the same prefix and suffixes as the English provider, so each locale
            // overrides exactly the English lore keys.
            b.add(e.key() + ".title", e.title_es()); b.add(e.key() + ".reply", e.reply_es());
            // Pages are numbered from 1 over the Spanish page list, so the English and Spanish
            // page counts can differ for the same entry.
            for (int i = 0; i < e.pages_es().size(); i++) b.add(e.key() + ".page." + (i+1), e.pages_es().get(i));
        }
        // Passing true makes both helpers pick their "es" text.
        MagicTranslations.add(b, true);
        LoreTranslations.add(b, true);
        b.add("key.category.evvaza.magic", "Magia de Evvaza");
        b.add("key.evvaza.radial_menu", "Menú Radial de Hechizos");
        b.add("key.evvaza.quick_select_modifier", "Modificador de Selección Rápida (+ 1/2/3)");
        b.add("key.evvaza.journal", "Diario Weave");
        b.add("key.evvaza.spell_1", "Seleccionar Hechizo I");
        b.add("key.evvaza.spell_2", "Seleccionar Hechizo II");
        b.add("key.evvaza.spell_3", "Seleccionar Hechizo III");
        b.add("key.evvaza.instant_spell_1", "Lanzamiento Instantáneo Hechizo I");
        b.add("key.evvaza.instant_spell_2", "Lanzamiento Instantáneo Hechizo II");
        b.add("key.evvaza.instant_spell_3", "Lanzamiento Instantáneo Hechizo III");

        // The six fixed scroll items get Spanish names here directly.
        b.add("item.evvaza.fire_scroll", "Pergamino de Fuego");
        b.add("item.evvaza.ice_scroll", "Pergamino de Hielo");
        b.add("item.evvaza.lightning_scroll", "Pergamino de Rayo");
        b.add("item.evvaza.soul_scroll", "Pergamino de Alma");
        b.add("item.evvaza.air_scroll", "Pergamino de Aire");
        b.add("item.evvaza.ender_scroll", "Pergamino del Fin");

        b.add("tooltip.evvaza.fire_scroll.title", "Ritual de Invocación • Fuego");
        b.add("tooltip.evvaza.ice_scroll.title", "Ritual de Invocación • Hielo");
        b.add("tooltip.evvaza.lightning_scroll.title", "Ritual de Invocación • Rayo");
        b.add("tooltip.evvaza.soul_scroll.title", "Ritual de Invocación • Alma");
        b.add("tooltip.evvaza.air_scroll.title", "Ritual de Invocación • Aire");
        b.add("tooltip.evvaza.ender_scroll.title", "Ritual de Invocación • Fin");

        // The horde scroll keys mirror the three English horde tooltip keys.
        b.add("tooltip.evvaza.horde_scroll.desc", "Desata una horda elemental de 5 oleadas");
        b.add("tooltip.evvaza.horde_scroll.night", "Requiere la noche en el cielo abierto");
        b.add("tooltip.evvaza.horde_scroll.rewards", "Vencer la oleada 5 otorga Totem, esmeraldas y botín arcano");
    }
}
