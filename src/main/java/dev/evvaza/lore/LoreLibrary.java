/*
 * Holds the authored lore documents read from library.json and turns them into written books. load
 * parses the file when the class initialises, the static block indexes the entries by id and
 * rejects bad data, and lookups, site filters and story relations all read from that fixed list.
 * Each book carries its entry id in custom data, and id reads it back to tie a stack to its entry.
 */
package dev.evvaza.lore;

import com.google.gson.Gson;

import dev.evvaza.magic.School;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.WrittenBookContent;

/** Authored lore library. Minecraft only stores item data and locates documents. */
public final class LoreLibrary {
    public record Entry(String id, String school, String story, List<String> sites, List<String> items, String author,
                        String title, String title_es, List<String> pages, List<String> pages_es,
                        String reply, String reply_es) {
        /**
         * List.copyOf makes the lists immutable and rejects missing lists or null elements.
         */
        public Entry { sites = List.copyOf(sites); items = List.copyOf(items);
            pages = List.copyOf(pages); pages_es = List.copyOf(pages_es); }
        /**
         * Upper-cases the name first, so "fire" maps to FIRE; valueOf throws for a name matching
         * no School constant.
         */
        public School affinity() { return school == null ? null : School.valueOf(school.toUpperCase(Locale.ROOT)); }
        /**
         * Prefix for every translation key of this entry, as in "evvaza.lore.v71.<id>.title".
         */
        public String key() { return "evvaza.lore.v71." + id; }
    }

    private static final List<Entry> ENTRIES = load();
    /**
     * Declared after ENTRIES and before the static block, so the map exists when the block fills
     * it.
     */
    private static final Map<String, Entry> BY_ID = new LinkedHashMap<>();
    static {
        for (var entry : ENTRIES) {
            if (BY_ID.put(entry.id(), entry) != null)
                throw new IllegalStateException("Duplicate lore: " + entry.id());
            // Any broken entry stops class loading. Ids must be non-empty lower-case letters,
            // digits or underscores, titles at most 32 characters, and each English page needs a
            // Spanish counterpart.
            if (!entry.id().matches("[a-z0-9_]+") || entry.title().length() > 32 || entry.title_es().length() > 32
                    || entry.pages().isEmpty() || entry.pages().size() != entry.pages_es().size()
                    || entry.sites().isEmpty() || entry.reply().isBlank() || entry.reply_es().isBlank())
                throw new IllegalStateException("Invalid authored document: " + entry.id());
            // Called only so that an unknown school name throws here.
            if (entry.school() != null) entry.affinity();
            for (String page : entry.pages()) if (page.isBlank())
                throw new IllegalStateException("Empty page: " + entry.id());
            for (String page : entry.pages_es()) if (page.isBlank())
                throw new IllegalStateException("Empty Spanish page: " + entry.id());
        }
    }

    private static List<Entry> load() {
        try (InputStream stream = LoreLibrary.class.getResourceAsStream("/data/evvaza/lore/library.json")) {
            if (stream == null) throw new IllegalStateException("Missing authored lore library");
            // Gson builds each record through its canonical constructor, so the compact
            // constructor runs; the checks above do the rest of the validation.
            return List.of(new Gson().fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), Entry[].class));
        } catch (IOException ex) { throw new IllegalStateException("Cannot read lore library", ex); }
    }

    public static List<Entry> all() { return ENTRIES; }
    public static Entry find(String id) { return BY_ID.get(id); }
    public static String id(ItemStack stack) {
        if (!stack.is(Items.WRITTEN_BOOK)) return "";
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Gives "" for anything but a written book carrying the lore id, and validated ids are
        // never empty, so "" matches no entry.
        return data == null ? "" : data.copyTag().getStringOr("evvaza_lore", "");
    }

    public static List<Entry> related(Entry source) {
        // Entries sharing this one's story, excluding the entry itself.
        return ENTRIES.stream().filter(e -> !e.id().equals(source.id()) && e.story().equals(source.story())).toList();
    }

    public static List<Entry> at(String site) { return ENTRIES.stream().filter(e -> e.sites().contains(site)).toList(); }

    public static ItemStack book(Entry entry) {
        ItemStack stack = new ItemStack(Items.WRITTEN_BOOK);
        stack.set(DataComponents.WRITTEN_BOOK_CONTENT, content(entry));
        stack.set(DataComponents.CUSTOM_NAME, name(entry));
        stack.set(DataComponents.CUSTOM_DATA, customData(entry));
        return stack;
    }

    public static WrittenBookContent content(Entry entry) {
        List<Filterable<Component>> pages = new ArrayList<>();
        for (int i = 0; i < entry.pages().size(); i++)
            pages.add(Filterable.passThrough(Component.translatableWithFallback(entry.key() + ".page." + (i + 1), entry.pages().get(i))));
        // Generation 0 marks an original copy, and the content is flagged as resolved.
        return new WrittenBookContent(Filterable.passThrough(entry.title()), entry.author(), 0, pages, true);
    }

    public static Component name(Entry entry) { return Component.translatableWithFallback(entry.key() + ".title", entry.title()); }
    public static Component reply(Entry entry) { return Component.translatableWithFallback(entry.key() + ".reply", entry.reply()); }

    public static CustomData customData(Entry entry) {
        CompoundTag tag = new CompoundTag();
        tag.putString("evvaza_lore", entry.id());
        // Edition 71 matches the v71 segment used in the translation keys.
        tag.putInt("evvaza_lore_edition", 71);
        return CustomData.of(tag);
    }

    private LoreLibrary() { }
}
