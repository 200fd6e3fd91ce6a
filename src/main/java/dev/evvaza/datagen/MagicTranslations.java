/*
 * Adds the magic strings for one language, chosen by a flag. It writes fixed messages and tome
 * formats, then walks every school. For each school it adds the school name, then one title and
 * one description for every spell page, looked up in SpellCatalog. Expansion schools also get a
 * scroll tooltip title and, in Spanish only, tome, scroll and charm item names built from the
 * school's name.
 */
package dev.evvaza.datagen;

import dev.evvaza.content.ElementalGear;
import dev.evvaza.magic.School;
import dev.evvaza.magic.SpellCatalog;

import net.fabricmc.fabric.api.datagen.v1.provider.FabricLanguageProvider;

/** Shared English and Spanish strings for magic gear, schools and spells. */
final class MagicTranslations {
    static void add(FabricLanguageProvider.TranslationBuilder builder, boolean es) {
        // Gear names are added only in Spanish.
        if (es) for (var gear : ElementalGear.all()) builder.add("item.evvaza." + gear.id(), gear.name_es());
        builder.add("evvaza.magic.no_vegetation", es ? "No hay vegetación accesible cerca." : "No accessible vegetation nearby.");
        builder.add("evvaza.magic.vitality", es ? "Vitalidad absorbida de %s plantas. Próxima Arboleda potenciada por 30 s." : "Vitality drawn from %s plants. Next Grove empowered for 30s.");
        builder.add("advancement.evvaza.twelve_schools.title", es ? "Doce maneras de observar" : "Twelve Ways of Seeing");
        builder.add("advancement.evvaza.twelve_schools.description", es ? "Sintoniza las doce escuelas del Tejido." : "Attune to all twelve schools of the Weave.");
        // The two format strings take the same two arguments in the same order, but place them
        // differently in the phrase.
        builder.add("evvaza.tome.name", es ? "Tomo de %s %s" : "%s Tome %s");
        builder.add("evvaza.tome.inactive", es ? "Tomo de %s (Inactivo)" : "%s Tome (Inactive)");
        builder.add("evvaza.tome.selected", es ? "Seleccionado: %s" : "Selected: %s");
        builder.add("evvaza.magic.valid_ground", es ? "Apunta a una superficie válida y sin protección ajena." : "Aim at valid ground outside another player's claim.");
        for (School school : School.values()) {
            builder.add("school.evvaza." + school.id(), school.translatedName(es));
            // The tooltip title joins a fixed prefix with the school's name in the chosen
            // language.
            if (school.isExpansion()) builder.add("tooltip.evvaza." + school.id() + "_scroll.title", (es ? "Ritual de Invocación • " : "Summoning Ritual • ") + school.translatedName(es));
            for (School.Page page : school.pages()) {
                // Each page's effect id gives both the spell key and the SpellCatalog lookup, so
                // two pages with the same effect would produce the same keys twice.
                SpellCatalog.Text entry = SpellCatalog.text(page.effect());
                builder.add("spell.evvaza." + page.effect(), entry.title(es));
                builder.add("spell.evvaza." + page.effect() + ".description", entry.detail(es));
            }
            // Spanish item names are built by prefixing the translated school name.
            if (school.isExpansion() && es) {
                builder.add("item.evvaza." + school.id() + "_tome", "Tomo de " + school.translatedName(true));
                builder.add("item.evvaza." + school.id() + "_scroll", "Pergamino de " + school.translatedName(true));
                builder.add("item.evvaza." + school.id() + "_charm", "Amuleto de " + school.translatedName(true));
            }
        }
    }
}
