/*
 * Builds the English language file. It first adds the shared magic strings and lore UI strings
 * with the English flag, then the item names, then the lore entries, then fixed keybinding,
 * advancement, enchantment, tag and tooltip strings. All of these steps write into one builder, so
 * every key must come from exactly one step. The Spanish locales are built by LoreSpanishProvider
 * from the same lore library, using its Spanish fields.
 */
package dev.evvaza.datagen;

import dev.evvaza.content.EvvazaContent;
import dev.evvaza.lore.LegacyLoreLibrary;
import dev.evvaza.lore.LoreLibrary;
import dev.evvaza.registry.ModItems;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricLanguageProvider;
import net.minecraft.core.HolderLookup;

/** Generates the English UI text and discoverable lore from the shared lore library. */
public final class EvvazaLanguageProvider extends FabricLanguageProvider {
    /**
     * No locale is passed to the superclass, unlike in LoreSpanishProvider, so this provider
     * writes the default language file.
     */
    public EvvazaLanguageProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registries) { super(output, registries); }
    @Override public void generateTranslations(HolderLookup.Provider registries, TranslationBuilder b) {
        // Passing false selects the English text in both helpers; the same helpers run with true
        // for each Spanish locale.
        MagicTranslations.add(b, false);
        LoreTranslations.add(b, false);
        // Each content entry's display name is attached to the item that ModItems.get returns for
        // that entry's id, so the builder derives the translation key from the item itself.
        for (var entry : EvvazaContent.all()) b.add(ModItems.get(entry.id()), entry.name());
        for (var e : LoreLibrary.all()) {
            // A lore entry yields a title key and a reply key under its own key prefix.
            b.add(e.key() + ".title", e.title()); b.add(e.key() + ".reply", e.reply());
            // Page keys are numbered from 1, not from the list index. For example, an entry with
            // three pages gives ".page.1", ".page.2" and ".page.3".
            for (int i = 0; i < e.pages().size(); i++) b.add(e.key() + ".page." + (i + 1), e.pages().get(i));
        }
        // Legacy entries get a title and numbered pages, but no reply key.
        for (var e : LegacyLoreLibrary.all()) {
            b.add(e.key() + ".title", e.title());
            for (int i = 0; i < e.pages().size(); i++) b.add(e.key() + ".page." + (i + 1), e.pages().get(i));
        }
        // The keybinding strings below pair one to one with the Spanish strings in
        // LoreSpanishProvider, using the same keys.
        b.add("itemGroup.evvaza", "Evvaza");
        b.add("key.category.evvaza.magic", "Evvaza Magic");
        b.add("key.evvaza.radial_menu", "Spell Radial Menu");
        b.add("key.evvaza.quick_select_modifier", "Quick Select Modifier (+ 1/2/3)");
        b.add("key.evvaza.journal", "Weave Journal");
        b.add("key.evvaza.spell_1", "Select Spell I");
        b.add("key.evvaza.spell_2", "Select Spell II");
        b.add("key.evvaza.spell_3", "Select Spell III");
        b.add("key.evvaza.instant_spell_1", "Instant Cast Spell I");
        b.add("key.evvaza.instant_spell_2", "Instant Cast Spell II");
        b.add("key.evvaza.instant_spell_3", "Instant Cast Spell III");

        // Each row holds the id, title and description. The id forms
        // "advancement.evvaza.<id>.title" and ".description". "twelve_schools" comes from
        // MagicTranslations, so it must not be listed here as well.
        String[][] advancements = {{"first_school", "A Pattern Held", "Learn the first name for something the world already did."}, {"first_soul", "Released and Remembered", "Spend a Soul and let its pattern recover."}, {"cast_tier_three", "Master of Elements", "Cast a Tier III Master spell."}, {"soul_capacity_max", "Resonant Vessel", "Attain the maximum capacity of 8 Souls."}, {"affine_village", "A Local Tradition", "Find a village whose work favors one resonance."}, {"first_commission", "Field Apprentice", "Complete your first commission for a Mentor."}, {"first_tome_two", "A Second Page", "Complete 6 commissions to expand a Tome to Level II."}, {"first_tome_three", "Margin of Mastery", "Complete all 12 commissions to expand a Tome to Level III."}, {"two_schools", "Crossed Notes", "Learn two traditions and begin comparing them."}, {"six_schools", "Six Ways of Seeing", "Attune to six schools of magic."}, {"all_tomes_three", "Still Observing", "Complete all twelve curricula; the world continues."}, {"equip_charm", "Woven Focus", "Equip a magical charm in your dedicated charm slot."}, {"claim_territory", "A Bound Horizon", "Stake and protect territory with a Ward Sigil."}, {"first_lore", "The Surveyor's Words", "Discover and read a lost piece of field research."}, {"first_fragment", "A Knot in the Pattern", "Recover residual resonance from a powerful creature."}, {"six_fragments", "Spectrum of Resonance", "Collect Woven Fragments from all six elemental schools."}, {"elite_kill", "Resonant Spark", "Defeat an Elite resonant creature."}, {"champion_kill", "Braided Strands", "Defeat a Champion resonant creature."}, {"arcane_kill", "Deep Convergence", "Defeat an Arcane resonant creature."}, {"mythic_kill", "Deeply Knotted", "Defeat a Mythic resonant creature."}};
        // Each row must hold at least three strings, because indexes 0 to 2 are read.
        for (String[] advancement : advancements) {
            b.add("advancement.evvaza." + advancement[0] + ".title", advancement[1]);
            b.add("advancement.evvaza." + advancement[0] + ".description", advancement[2]);
        }
        b.add("enchantment.evvaza.spellbound", "Spellbound");
        b.add("enchantment.evvaza.arcane_reservoir", "Arcane Reservoir");
        b.add("tag.item.evvaza.enchantable.tomes", "Evvaza Tomes");
        // These six scroll titles repeat, in English, the keys that LoreSpanishProvider sets in
        // Spanish.
        b.add("tooltip.evvaza.fire_scroll.title", "Summoning Ritual • Fire");
        b.add("tooltip.evvaza.ice_scroll.title", "Summoning Ritual • Ice");
        b.add("tooltip.evvaza.lightning_scroll.title", "Summoning Ritual • Lightning");
        b.add("tooltip.evvaza.soul_scroll.title", "Summoning Ritual • Soul");
        b.add("tooltip.evvaza.air_scroll.title", "Summoning Ritual • Air");
        b.add("tooltip.evvaza.ender_scroll.title", "Summoning Ritual • Ender");
        b.add("tooltip.evvaza.horde_scroll.desc", "Unleashes a 5-wave elemental horde trial");
        b.add("tooltip.evvaza.horde_scroll.night", "Requires the shroud of night under open sky");
        b.add("tooltip.evvaza.horde_scroll.rewards", "Defeating Wave 5 yields a Totem, emeralds & arcane spoils");
    }
}
