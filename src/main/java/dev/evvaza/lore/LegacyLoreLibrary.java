/*
 * Builds a fixed catalogue of lore entries once, at class load, and turns any entry into a
 * written-book item stack. The static initializer first fills the per-school observation and
 * caution lines. It then runs the family builders in a set order, and each one calls add, which
 * derives an id and appends an Entry to a shared list. The total is checked against 407. After
 * loading, the list is only read: all returns a copy, compatible filters by depth and school, and
 * book assembles a stack from translation keys derived from each entry id.
 */
package dev.evvaza.lore;

import dev.evvaza.magic.School;

import java.util.ArrayList;
import java.util.EnumMap;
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

/** V4 generated lore library designed as real Minecraft written books. */
public final class LegacyLoreLibrary {

   /**
    * Shared catalogue in insertion order. Only add writes to it, and add is called only from the
    * static initializer's builders, so its contents are complete before any public method can run.
    */
   private static final List<Entry> ENTRIES = new ArrayList<>();
    /**
     * Six observation lines and six caution lines per school. It must hold text for every school
     * that addSchoolLibrary visits, or text would be null there and class initialization would
     * fail.
     */
    private static final Map<School, SchoolText> SCHOOL_TEXT = new EnumMap<>(School.class);

    static {
        // Each SchoolText pairs observations (the first strings call) with cautions (the second).
        // The builders index both lists, so each list needs at least six lines.
        SCHOOL_TEXT.put(School.FIRE, new SchoolText(strings("Coal forgets heat quickly. Blaze powder does not.",
                "Magma keeps its heat without a visible flame.",
                "A Fire Charge is less useful than watching how it holds combustion.",
                "Obsidian records heat by becoming something else.",
                "A Blaze is useful only if the observer survives.",
                "Soul fire made every simple category less tidy."),
                strings("Do not create more flame than the work needs.",
                        "Keep water nearby; confidence is not fire resistance.",
                        "Blaze powder has uses that do not appear thermal.",
                        "The flame is rarely the interesting part.",
                        "Control is a longer lesson than ignition.",
                        "Nether heat behaves like several phenomena sharing a room.")));
        SCHOOL_TEXT.put(School.ICE, new SchoolText(strings("Powder Snow changes what armor means.",
                "Packed ice preserves a shape that snow cannot.",
                "Cold water teaches different lessons than a frozen peak.",
                "A Stray carries winter without ceasing to be a skeleton.",
                "Blue ice is ordinary ice after extraordinary patience.",
                "Sculk and ice both preserve traces, but not in the same way."),
                strings("Leather first. Pride later.",
                        "Stillness is not the same thing as safety.",
                        "Cold makes actions require more time.",
                        "Watch the edge where water decides to freeze.",
                        "Prismarine belongs to the ocean before it belongs to any theory.",
                        "Do not mistake a useful comparison for an explanation.")));
        SCHOOL_TEXT.put(School.AIR, new SchoolText(strings("A Wind Charge moves the observer as readily as the target.",
                "Breeze rods tolerate impulses that break poorer materials.",
                "Falling is a measurement of the route you chose.",
                "Arrows reveal currents the eye cannot see.",
                "Trial Chambers turned old travel ideas into recent engineering.",
                "The fourth Gale Pike prototype survived its own demonstration."),
                strings("Look where you want to land.",
                        "Mind the roof before testing an impulse.",
                        "Movement first; explanation later.",
                        "The wind does not push. We insist on remaining.",
                        "Height is useful only while gravity is respected.",
                        "Four seconds between launches proved considerably safer.")));
        SCHOOL_TEXT.put(School.LIGHTNING, new SchoolText(strings("Copper offers a storm an uncomplicated path.",
                "Redstone carries instruction; lightning carries urgency.",
                "One rod on the hill was warm after rain.",
                "Amethyst reacts beautifully and inconsistently.",
                "A trident with Channeling makes weather part of the circuit.",
                "Fulgurite is a storm's signature written in sand."),
                strings("Do not stand beside the rod during the demonstration.",
                        "Trace what stands near what.",
                        "A spark chooses one path; a chain gives it choices.",
                        "Real lightning has consequences beyond damage.",
                        "Record the weather with every result.",
                        "The sky is larger than the experiment.")));
        SCHOOL_TEXT.put(School.SOUL, new SchoolText(strings("Something remains after death. That does not mean someone remains.",
                "Sculk converts death into growth without explaining either.",
                "Soul Sand retains a pattern that ordinary sand does not.",
                "Bones accept borrowed motion more easily than meaning.",
                "Experience follows living effort and violent endings.",
                "A Recovery Compass points toward loss, not toward a spirit."),
                strings("They are not conscious souls.",
                        "Do not romanticize the sculk.",
                        "The name is older than the explanation.",
                        "Moving remains is not restoring a person.",
                        "Collect evidence, not ghost stories.",
                        "If it speaks, this notebook has become a different problem.")));
        SCHOOL_TEXT.put(School.ENDER, new SchoolText(strings("An Ender Pearl remembers a destination briefly.",
                "Blaze powder helps an Eye find a Stronghold for no obvious thermal reason.",
                "Chorus Fruit moves a body without asking for a map.",
                "A Shulker Box makes distance inside storage difficult to describe.",
                "Recovery Compasses and Eyes disagree about what finding means.",
                "The farther the Surveyor traveled into the End, the less certain the notes became."),
                strings("Measure movement; leave origins alone.",
                        "Check the destination before trusting the path.",
                        "A marked place is still just a place.",
                        "The End answers precise questions with larger questions.",
                        "Do not explain a Rift before returning from it.",
                        "If you think you understand the End, go back.")));

        // Expansion schools are skipped, so they get no school-specific books and need no
        // SCHOOL_TEXT entry. This loop runs after SCHOOL_TEXT is filled because addSchoolLibrary
        // reads it.
        for (School school : School.values()) {
            if (!school.isExpansion()) addSchoolLibrary(school);
        }
        // Builder order fixes the order of ENTRIES: school libraries first, then the common
        // families. That is the order all() and compatible() return.
        addProfessionLibrary();
        addCrossSchoolLibrary();
        addSurveyorLibrary();
        addStructureLibrary();
        addNeutralLibrary();
        // 407 is 113 common entries (35 profession + 25 cross-school + 18 surveyor + 20 structure
        // + 15 neutral) plus 294 school entries. At 49 per school, that is six non-expansion
        // schools. A mismatch throws during static initialization, so the class fails to load.
        if (ENTRIES.size() != 407) {
            throw new IllegalStateException("Expected 407 V4 lore entries, got " + ENTRIES.size());
        }
    }

    /**
     * Adds 49 entries for one school: 18 scrap, 10 field, 5 manual, 5 letter, 6 village, 3
     * surveyor_link and 2 study. Each family draws its text from the school's observation and
     * caution lists at different index offsets, so neighbouring books combine different lines.
     */
    private static void addSchoolLibrary(School school) {
        SchoolText text = SCHOOL_TEXT.get(school);
        // Indexed as circumstances[i - 1] by the scrap loop, so there must be at least 18 entries
        // to cover i = 1..18.
        String[] circumstances = {
                "Copied beside a village bell before sunrise.",
                "The sample was left exposed through one rain.",
                "A second observer repeated the result.",
                "Recorded underground with no view of the sky.",
                "The first measurement was discarded after a tool broke.",
                "Compared against an untouched block nearby.",
                "Written while returning from the Nether.",
                "No hostile creature was present during the trial.",
                "Temperature and weather were noted in the margin.",
                "The result survived moving the sample ten blocks.",
                "A villager supplied the material but rejected the wording.",
                "Tested once by day and once by night.",
                "The useful result appeared only after the third attempt.",
                "Copied from a damaged workshop slate.",
                "The observer changed tools without changing the result.",
                "A cartographer verified the location afterward.",
                "No enchantment was present on the equipment.",
                "Kept because the failed trial was more informative."
        };

        // Scrap notes: depth 0, weight 10. The observation cycles with i, while the caution uses
        // (i * 5 - 1) % size. With six cautions, i = 1..6 gives cautions 4, 3, 2, 1, 0, 5, and i =
        // 7 repeats caution 4.
        for (int i = 1; i <= 18; i++) {
            // The title uses digits(i) without padding ("Pocket Note 3"), while add pads the id
            // number to two digits ("scrap_03").
            add(school, "scrap", i, 0, 10, false, "Pocket Note " + digits(i),
                    text.observations.get((i - 1) % text.observations.size()) + "\n\n"
                            + text.cautions.get((i * 5 - 1) % text.cautions.size()) + "\n\n"
                            + circumstances[i - 1]);
        }

        // Field notes: depth 1, weight 7, three pages. With fixed % 6 lookups, i = 5 pairs
        // observation 4 with caution 0.
        for (int i = 1; i <= 10; i++) {
            add(school, "field", i, 1, 7, false, school.displayName() + " Field Note " + digits(i),
                    "Observation\n\n" + text.observations.get((i - 1) % 6),
                    "Method\n\nCompared in its natural location before moving the sample.",
                    "Conclusion\n\n" + text.cautions.get((i + 1) % 6));
        }

        // manualOpen and manualClose are indexed together by i - 1, so the two arrays must stay
        // the same length as the loop count of five.
        String[] manualOpen = {
                "Baseline: begin with an unaltered sample and write down what ordinary survival already shows.",
                "Comparison: change one condition only; location, weather and tool are separate variables.",
                "Failure log: preserve the attempt that did not work and identify what differed.",
                "Field use: test the practice while travelling, not only at a safe workbench.",
                "Independent check: give the instructions to another observer without giving them the expected answer."
        };
        String[] manualClose = {
                "A baseline is useful even when it is boring.",
                "If two things changed, the comparison proved neither.",
                "A failed repetition narrows the claim more honestly than a lucky success expands it.",
                "A method that works only in a prepared room is not yet fieldcraft.",
                "Agreement matters most when it was not rehearsed."
        };
        // Manuals: depth 2, weight 5, four pages. For i = 1 the lookups are observation 1,
        // procedure observation 3 and caution 3. For i = 5 they are observation 5, observation 1
        // (7 % 6) and caution 1.
        for (int i = 1; i <= 5; i++) {
            add(school, "manual", i, 2, 5, false,
                    "Practical " + school.displayName() + " Manual " + digits(i),
                    manualOpen[i - 1] + "\n\n" + text.observations.get(i % 6),
                    "Procedure\n\n" + text.observations.get((i + 2) % 6)
                            + " Record distance, duration, damage and material loss before interpreting the result.",
                    "Safety\n\n" + text.cautions.get((i + 2) % 6),
                    manualClose[i - 1]);
        }

        // Letters: depth 2, weight 5. Observation (i + 2) % 6 and caution i % 6, so i = 4 uses
        // observation 0 and caution 4.
        for (int i = 1; i <= 5; i++) {
            add(school, "letter", i, 2, 5, false,
                    "Letter Concerning " + school.displayName() + " " + digits(i),
                    "Your last parcel arrived intact. " + text.observations.get((i + 2) % 6),
                    "I disagree with your explanation, but the measurement matches mine. " + text.cautions.get(i % 6),
                    "Send observations, not certainty. \u2014A colleague");
        }

        // Village records: depth 0, weight 8. Offsets +3 and +4 keep these from repeating the
        // field-note pairings, for example i = 6 uses observation 3 and caution 4.
        for (int i = 1; i <= 6; i++) {
            add(school, "village", i, 0, 8, false,
                    school.displayName() + " Village Record " + digits(i),
                    "Workshop record\n\n" + text.observations.get((i + 3) % 6),
                    "Reminder\n\n" + text.cautions.get((i + 4) % 6));
        }

        // Survey copies: depth 3, weight 3, uniquePlayer true. Observation (i + 4) % 6 gives
        // indices 5, 0, 1 for i = 1..3.
        for (int i = 1; i <= 3; i++) {
            add(school, "surveyor_link", i, 3, 3, true,
                    "Copied Survey Notes: " + school.displayName() + " " + digits(i),
                    "The terminology changes from village to village, while the reported behavior does not.",
                    text.observations.get((i + 4) % 6),
                    "The same six marks continue appearing in margins drawn by different hands.");
        }


        // Studies are the deepest school family: depth 4, weight 2, uniquePlayer true. For i = 1
        // they use observation 1 and caution 4.
        for (int i = 1; i <= 2; i++) {
            add(school, "study", i, 4, 2, true,
                    "A Study of " + school.displayName() + " Resonance " + digits(i),
                    "This study records a practice, not a cosmology. " + text.observations.get(i % 6),
                    "Repeated trials support the behavior. They do not reveal its origin.",
                    text.cautions.get((i + 3) % 6),
                    "The useful model remains incomplete, which may be why it remains useful.");
        }
    }

    /**
     * Adds 35 common entries (school null) by cycling through nine professions, so each
     * profession's note recurs across several numbered records.
     */
    private static void addProfessionLibrary() {
        String[] jobs = {"Librarian", "Weaponsmith", "Toolsmith", "Armorer", "Cleric", "Cartographer", "Fletcher", "Fisher", "Mason"};
        String[] notes = {
                "Copy the observation before interpreting it.",
                "A weapon is successful when its restraint is understood.",
                "Maintain the tool before blaming the material.",
                "Protection is a response to conditions, not a proof against them.",
                "Names survive longer than explanations.",
                "Good maps include places where one should not build.",
                "Trajectory is a record of moving air.",
                "The ocean rewards preparation more reliably than courage.",
                "A marked place is already under someone's care."
        };
        String[] incidents = {
                "No stock was lost; the test was repeated with a dull tool.",
                "One measurement was crossed out after the weather changed.",
                "The apprentice noticed a difference the ledger had hidden.",
                "The result was accepted, but the proposed explanation was not."
        };
        // j wraps every nine records, so i = 10 is again the Librarian with notes[0]. Incidents
        // wrap every four records on their own cycle, which mixes the pairings.
        for (int i = 1; i <= 35; i++) {
            int j = (i - 1) % jobs.length;
            // The number i goes into both the id (profession_10) and the shift text ("after shift
            // 10").
            add(null, "profession", i, 0, 8, false, jobs[j] + " Record " + digits(i),
                    notes[j],
                    incidents[(i - 1) % incidents.length],
                    "Filed after shift " + i + ". Materials counted twice; conclusions counted once.");
        }
    }

    /**
     * Adds 25 common entries at depth 3 that cycle through six school pairings. For example, i = 7
     * and i = 25 both fall back to "Fire and Soul".
     */
    private static void addCrossSchoolLibrary() {
        String[][] pairs = {
                {"Fire and Soul", "Blue fire is the reason simple categories fail in the Nether."},
                {"Ice and Soul", "Preservation and residue resemble one another until tested."},
                {"Air and Lightning", "Height changes exposure; it does not create the storm."},
                {"Lightning and Ocean", "Water, prismarine and tridents make a circuit nobody designed."},
                {"Ender and Soul", "A Recovery Compass finds death while an Eye finds a Stronghold."},
                {"Fire and Ender", "Blaze powder and an Ender Pearl make an Eye. The recipe is true; the explanation is absent."}
        };
        for (int i = 1; i <= 25; i++) {
            // p[0] names the pairing in the title, and p[1] is the first page's text.
            String[] p = pairs[(i - 1) % pairs.length];
            add(null, "cross_school", i, 3, 4, false, "Notes on " + p[0] + " " + digits(i),
                    p[1],
                    "A shared result does not prove a shared origin.",
                    "The Surveyor underlined the measurement and crossed out the conclusion.");
        }
    }


    /**
     * Adds 18 common journal entries, one page text each, whose depth grows along the sequence.
     */
    private static void addSurveyorLibrary() {
        String[] pages = {
                "Three settlements used three words for the same retained heat.",
                "The compass marks boundaries. The sigil asks travelers to respect them.",
                "I began by recording roads and accidentally began recording disagreements.",
                "A smith, a hunter and a gravedigger each corrected a different page.",
                "I called them Souls after the first blue flame. The gravedigger still objects.",
                "The six symbols recur, though nobody agrees who first drew them.",
                "The Weave is a map of relationships. A map is not the land.",
                "The Eye of Ender joins two categories I had kept separate.",
                "The Nether makes Fire and Soul impossible to keep in separate columns.",
                "Sculk records death more clearly than it explains life.",
                "The Trial researchers insist Gale Pike prototype four is safe enough.",
                "Stronghold measurements fit until the portal is included.",
                "I have stopped writing 'therefore' in the End.",
                "A Rift can be measured twice and understood less the second time.",
                "No village possessed the whole pattern. Every village possessed part of it.",
                "My work was not discovering these practices. It was carrying them between people.",
                "I searched for a hand that wove the world and found only workers, travelers and caretakers.",
                "Perhaps the Weave never needed a weaver."
        };
        for (int i = 1; i <= 18; i++) {
            // Depth rises by one every three journals, from 2 (i = 1..3) to 6 (i = 13..15). For i
            // = 16..18 the formula gives 7, and Math.min caps it at 6. Only journal 18 gets the
            // closing final page.
            add(null, "surveyor", i, Math.min(6, 2 + (i - 1) / 3), 2, true,
                    "Surveyor Journal " + digits(i), pages[i - 1],
                    "Distances, weather and witnesses recorded in the margin.",
                    i == 18 ? "Every person knew a part. Connecting them was the work." : "The next page contains more corrections than conclusions.");
        }
    }

    /**
     * Adds 20 common entries, one per place, each with one page line and a shared closing page.
     */
    private static void addStructureLibrary() {
        // places and lines are paired by index, so both arrays need 20 entries in matching order.
        String[] places = {"Ruined Portal","Nether Fortress","Igloo","Dungeon","Woodland Mansion","Ancient City","Trial Chamber","Mineshaft","Shipwreck","Buried Cache","Ocean Monument","Stronghold Library","End City Expedition","Mage Tower","Mage Complex","Mining Outpost","Graveyard","Abandoned Chapel","Northern Ruin","Rift Expedition"};
        String[] lines = {
                "The heat remained after the flame was gone.",
                "I thought I understood fire before coming here.",
                "The cure below the floor proves villagers experiment without calling it magic.",
                "The spawner was here before this notebook.",
                "A Totem works; that does not mean we know why.",
                "Silence, sculk and cold overlap without becoming the same thing.",
                "Prototype I was too strong. Prototype II fell in the pit. Prototype IV waits four seconds.",
                "Shift records: lamps, supports, tools, then conclusions.",
                "Salt water damaged the pages but not the compass.",
                "Someone buried equipment they expected to recover.",
                "Prismarine belongs to the Guardians, not to our categories.",
                "Blaze powder helps an Eye locate this place. Why?",
                "Everything written here was carried in by an expedition.",
                "Several schools used this room at different times.",
                "The books disagree more usefully than they agree.",
                "Repair the supports before testing the pickaxe.",
                "What remains does not speak or remember.",
                "Superstition can contain a practical warning.",
                "Cold kept the tools where their owners left them.",
                "Write what you see. Explain it later."
        };
        for (int i = 1; i <= 20; i++) {
            // Entries from i = 12 ("Stronghold Library") onward get depth 4, and earlier ones get
            // depth 1. Titles carry no number, so ids such as common/structure_12 are what keep
            // them distinct.
            add(null, "structure", i, i >= 12 ? 4 : 1, 5, false, places[i - 1] + " Notes", lines[i - 1],
                    "This place has its own history. These notes only show that someone studied here.");
        }
    }

    /**
     * Adds 15 common depth-0 entries that pair titles[k] with text[k]. Both arrays must stay
     * aligned and hold 15 items.
     */
    private static void addNeutralLibrary() {
        String[] titles = {"Mine Shift Ledger","Tunnel Widths","Excavator Maintenance","Smelting Below Ground","Builder's Measures","Lumber Camp Record","Hunter's Distances","Heavy Crossbow Trial","Ballista Safety","Berserker Mixture","Miner's Brew","Magnet Handling","Hermes Route","Frog Boots in Rain","Ward Marks"};
        String[] text = {
                "Count supports before ore.",
                "A wider tunnel is not always a faster tunnel.",
                "Remove gravel from the hinge before the next shift.",
                "Heat at extraction saves fuel and creates new hazards.",
                "Measure twice; placing five blocks quickly only repeats mistakes.",
                "Connected logs fall together when cut with the proper head.",
                "Record range before celebrating the shot.",
                "The reload time is part of the weapon, not a defect.",
                "Do not call it portable if two villagers must carry it.",
                "Strength without caution simply moves the injury closer.",
                "Useful underground. Unhelpful in a duel.",
                "Keep loose iron away from the sample shelf.",
                "Fast boots still require a road.",
                "Good in water. Mud remains mud.",
                "What is marked is under someone's care."
        };
        for (int i = 1; i <= 15; i++) {
            add(null, "neutral", i, 0, 7, false, titles[i - 1], text[i - 1],
                    "Ordinary work produces extraordinary specialization without requiring a resonance.");
        }
    }

    /**
     * Central constructor for entries, which every builder goes through. Varargs pages become one
     * stored page per argument.
     */
    private static void add(School school, String family, int number, int depth,
                            int weight, boolean uniquePlayer, String title, String... pages) {
        // A null school marks an entry as common, so its id starts with "common".
        String schoolPart = school == null ? "common" : school.id();
        // Number is zero-padded to two digits with the root locale, e.g. school id fire, family
        // scrap, number 1 gives fire/scrap_01. Ids stay unique because each builder loop uses its
        // own family name.
        String id = schoolPart + "/" + family + "_" + String.format(Locale.ROOT, "%02d", number);
        // List.of rejects null elements and yields an unmodifiable list, so a null page would fail
        // at load time.
        ENTRIES.add(new Entry(id, school, family, depth, weight, uniquePlayer, title, List.of(pages)));
    }

    /**
     * Returns an unmodifiable snapshot, so callers cannot alter the shared catalogue.
     */
    public static List<Entry> all() {
        return List.copyOf(ENTRIES);
    }

    /**
     * Selects entries whose depth is at most maxDepth and that are either common or belong to the
     * given school. Passing a null school therefore yields only common entries, and maxDepth below
     * 0 yields none.
     */
    public static List<Entry> compatible(School school, int maxDepth) {
        List<Entry> result = new ArrayList<>();
        for (Entry e : ENTRIES) {
            // Common entries pass for every school, for example compatible(fire, 1) returns the
            // fire scrap, field and village books plus common depth 0 and 1 books.
            if (e.depth <= maxDepth && (e.school == null || e.school == school)) {
                result.add(e);
            }
        }
        return result;
    }

    
    /**
     * The book carries three components: translated pages, a translated display name, and the
     * entry id under the evvaza_lore tag so the stack can be traced back to its entry.
     */
    public static ItemStack book(Entry entry) {
        // Each call builds a fresh stack from the entry, so callers may modify the result freely.
        ItemStack stack = new ItemStack(Items.WRITTEN_BOOK);
        stack.set(DataComponents.WRITTEN_BOOK_CONTENT, content(entry));
        stack.set(DataComponents.CUSTOM_NAME, name(entry));
        stack.set(DataComponents.CUSTOM_DATA, customData(entry));
        return stack;
    }

    /**
     * The stored page strings only decide how many pages the book has. Each page shows a
     * translation key such as evvaza.lore.common.profession_07.page.1, so the language file must
     * define one key per page.
     */
    public static WrittenBookContent content(Entry entry) {
        // Every page key derives from the entry id, so renaming a family or renumbering entries
        // changes the keys the language file must provide.
        String key = entry.key();
        List<Filterable<Component>> pages = new ArrayList<>();
        // Page numbers in the keys start at 1, matching the i + 1 below, so an entry with three
        // stored pages asks for keys page.1 through page.3.
        for (int i = 0; i < entry.pages.size(); i++) {
            pages.add(Filterable.passThrough(Component.translatable(key + ".page." + (i + 1))));
        }
        // The title is the raw English entry title rather than a translation key; only the
        // displayed custom name is translated. Generation 0 marks the book as an original, and the
        // author is a fixed string.
        return new WrittenBookContent(
                Filterable.passThrough(entry.title), "Evvaza", 0, pages, true);
    }

    /**
     * Shown as the item's custom name in place of the plain written-book name.
     */
    public static Component name(Entry entry) {
        return Component.translatable(entry.key() + ".title");
    }

    /**
     * Stores only the entry id; the book's other properties are not recorded in this tag.
     */
    public static CustomData customData(Entry entry) {
        CompoundTag tag = new CompoundTag();
        tag.putString("evvaza_lore", entry.id);
        return CustomData.of(tag);
    }

    /**
     * Shorthand for building the unmodifiable SchoolText lists in the static initializer.
     */
    private static List<String> strings(String... values) {
        return List.of(values);
    }

    /**
     * Plain decimal with no padding, used for visible titles, unlike the two-digit number in ids.
     */
    private static String digits(int n) {
        return Integer.toString(n);
    }

    private LegacyLoreLibrary() {}

    /**
     * Holds one school's two line pools; observations feed the descriptive pages and cautions feed
     * the reminder and safety pages.
     */
    private record SchoolText(List<String> observations, List<String> cautions) {}

    /**
     * Immutable description of one book: depth gates it in compatible, while weight and
     * uniquePlayer are only stored here for callers to read. A null school means the entry is
     * common.
     */
    public record Entry(String id, School school, String family, int depth, int weight,
                        boolean uniquePlayer, String title, List<String> pages) {
        /**
         * Slashes become dots so the id can be embedded in a translation key, for example
         * fire/scrap_01 becomes evvaza.lore.fire.scrap_01 when the school id is fire.
         */
        public String key() {
            return "evvaza.lore." + id.replace('/', '.');
        }
    }
}
