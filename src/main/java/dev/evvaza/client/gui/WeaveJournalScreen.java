/*
 * Client-side journal screen with four tabs (quests, compendium, lore, spells), drawn each frame
 * from a static server-synced payload and the local content and lore catalogs. Navigation state
 * lives in instance fields seeded from static saved copies, so a newly opened screen resumes the
 * last tab, school and pages. saveState writes them back after every handled click or scroll,
 * every tab switch and on close; resetServerData clears the payload and the saved copies.
 * Rendering and click handling each recompute the same 240x200 layout, so drawn positions and hit
 * boxes must be changed together. Labels switch to Spanish when the game language code starts with
 * "es".
 */
package dev.evvaza.client.gui;

import dev.evvaza.content.ContentDefinition;
import dev.evvaza.content.EvvazaContent;
import dev.evvaza.lore.LoreLibrary;
import dev.evvaza.magic.School;
import dev.evvaza.magic.SpellCatalog;
import dev.evvaza.network.JournalSyncPayload;
import dev.evvaza.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class WeaveJournalScreen extends Screen {
	/**
	 * Stays null until setServerData is called; every tab reading it falls back to empty lists or
	 * a favor of -1 while it is null.
	 */
	private static JournalSyncPayload serverData;
	/**
	 * Static copies outlive any one screen instance; new screens start from them and
	 * resetServerData puts them back to zero and null.
	 */
	private static int savedTab = 0;
	private static int savedSchoolIndex = 0;
	private static int savedCompendiumPage = 0;
	private static LoreLibrary.Entry savedSelectedLore = null;
	private static int savedLorePage = 0;
	private static int savedLoreListPage = 0;

	/**
	 * Instance navigation state is seeded from the static copies when the screen is constructed.
	 */
	private int currentTab = savedTab;
	private int selectedSchoolIndex = savedSchoolIndex;
	private int compendiumPage = savedCompendiumPage;
	/**
	 * Compendium rows are 28 px apart, so four rows starting at startY+18 end at startY+130, above
	 * the footer at startY+155.
	 */
	private static final int COMPENDIUM_PER_PAGE = 4;

	private LoreLibrary.Entry selectedLore = savedSelectedLore;
	private int lorePage = savedLorePage;
	private int loreListPage = savedLoreListPage;
	/**
	 * Lore list rows are 24 px apart, so five rows starting at startY+18 end at startY+138, above
	 * the footer at startY+155.
	 */
	private static final int LORE_PER_PAGE = 5;

	/**
	 * Holds the tab buttons so updateTabs can recolour them; index in this list equals the tab
	 * number.
	 */
	private final java.util.List<Button> tabs = new java.util.ArrayList<>();

	@Override
	protected void init() {
		// init can run again for the same screen, for example after a resize, so the list is
		// emptied before the new buttons are added.
		tabs.clear();
		boolean es = isSpanish();
		String[] labels = es ? new String[] { "Misiones", "Compendio", "Lore", "Magias" }
				: new String[] { "Quests", "Compendium", "Lore", "Spells" };
		// 56+68+44+60 plus three 4 px gaps is 240, the content width, so starting at width/2-120
		// centres the row over the content box.
		int[] widths = { 56, 68, 44, 60 };

		int x = width / 2 - 120;
		for (int i = 0; i < labels.length; i++) {
			final int tabIdx = i;
			// Switching tabs drops any open lore article, so the lore tab reopens on its list, and
			// saves at once because a button press does not reach the saveState call in
			// mouseClicked.
			Button btn = Button.builder(Component.literal(labels[i]), b -> {
				this.currentTab = tabIdx;
				this.selectedLore = null;
				saveState();
				updateTabs();
			}).bounds(x, Math.max(20, (this.height - 200) / 2) - 18, widths[i], 16).build();
			tabs.add(btn);
			addRenderableWidget(btn);
			x += widths[i] + 4;
		}
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < tabs.size(); i++) {
			Button b = tabs.get(i);
			// Restyles a copy of the current label so only the active tab shows gold.
			b.setMessage(b.getMessage().copy().withStyle(i == currentTab ? ChatFormatting.GOLD : ChatFormatting.WHITE));
		}
	}

	public WeaveJournalScreen() {
		super(Component.literal("Weave Journal"));
	}

	/**
	 * Copies instance navigation state into the static fields read by the next screen's
	 * initialisers.
	 */
	private void saveState() {
		savedTab = currentTab;
		savedSchoolIndex = selectedSchoolIndex;
		savedCompendiumPage = compendiumPage;
		savedSelectedLore = selectedLore;
		savedLorePage = lorePage;
		savedLoreListPage = loreListPage;
	}

	@Override
	public void onClose() {
		saveState();
		super.onClose();
	}

	/**
	 * Replaces the whole payload; the next frame reads the new data.
	 */
	public static void setServerData(JournalSyncPayload payload) {
		serverData = payload;
	}

	/** Clears the synced server data and all saved journal navigation state. */
	public static void resetServerData() {
		// Only the static copies change; an open screen keeps its own fields and writes them back
		// through saveState when it closes.
		serverData = null;
		savedSelectedLore = null;
		savedTab = 0;
		savedSchoolIndex = 0;
		savedCompendiumPage = 0;
		savedLoreListPage = 0;
		savedLorePage = 0;
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps the game running while the journal is open.
		return false;
	}

	private boolean isSpanish() {
		Minecraft mc = Minecraft.getInstance();
		// Matches any Spanish locale code such as "es_es" or "es_mx"; a null code counts as not
		// Spanish.
		return mc.options.languageCode != null && mc.options.languageCode.startsWith("es");
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		boolean es = isSpanish();
		// Plain dimming fill over the world instead of a textured background.
		graphics.fill(0, 0, this.width, this.height, 0xAA000000);

		int contentW = 240;
		int contentH = 200;
		int cx = this.width / 2;
		int startX = cx - (contentW / 2);
		// Clamping to 20 keeps the box below the tab row on short windows; handleMouseClicked and
		// init use the same formula.
		int startY = Math.max(20, (this.height - contentH) / 2);

		// Tab 2 and any unexpected index fall through to the lore tab.
		if (currentTab == 0) {
			renderQuestsTab(graphics, startX, startY, contentW, mouseX, mouseY, es);
		} else if (currentTab == 1) {
			renderCompendiumTab(graphics, startX, startY, contentW, mouseX, mouseY, es);
		} else if (currentTab == 3) {
			renderSpellGuide(graphics, startX, startY, contentW, es);
		} else {
			renderLoreTab(graphics, startX, startY, contentW, mouseX, mouseY, es);
		}

		// Widgets, i.e. the tab buttons, are drawn after the tab content so they sit on top.
		super.extractRenderState(graphics, mouseX, mouseY, delta);
	}

	private void renderQuestsTab(GuiGraphicsExtractor graphics, int startX, int startY, int contentW, int mouseX,
			int mouseY, boolean es) {
		School[] schools = School.values();
		// Relies on selectedSchoolIndex staying in [0, School.count()); the navigation code keeps
		// it there by wrapping.
		School selected = schools[selectedSchoolIndex];

		// School Header with navigation arrows
		String schoolTitle = es ? "✦ Escuela de " + selected.translatedName(es) + " ✦" : "✦ " + selected.translatedName(es) + " School ✦";
		graphics.text(this.font, "<", startX + 10, startY, 0xFFFFAA00, false);
		int titleX = startX + (contentW - this.font.width(schoolTitle)) / 2;
		graphics.text(this.font, schoolTitle, titleX, startY, selected.color() | 0xFF000000, false);
		graphics.text(this.font, ">", startX + contentW - 16, startY, 0xFFFFAA00, false);

		graphics.fill(startX + 10, startY + 12, startX + contentW - 10, startY + 13, 0x55FFAA00);

		// A favor of -1 marks a school with no synced data, which the status and text below treat
		// as not started.
		int rep = -1;
		String desc = "";
		String hint = "";
		int questCount = 0;

		// Only the favors length is checked; the other arrays are read at the same index.
		if (serverData != null && serverData.favors().length > selectedSchoolIndex) {
			rep = serverData.favors()[selectedSchoolIndex];
			desc = serverData.questDescriptions()[selectedSchoolIndex];
			hint = serverData.habitatHints()[selectedSchoolIndex];
			questCount = serverData.questCounts()[selectedSchoolIndex];
		}

		int currentY = startY + 18;
		// Tome level and trial number are derived from the school's favor.
		int level = rep < 0 ? 0 : rep >= 11 ? 3 : rep >= 5 ? 2 : 1;
		int trialNo = rep < 0 ? 1 : Math.min(12, rep + 2);
		String levelRoman = level == 0 ? (es ? "0 (Inactivo)" : "0 (Inactive)")
			: level == 1 ? "I" : level == 2 ? "II" : "III";
		String statusStr;
		// No favor yet but a description means the first quest is offered (initiation 1/12); no
		// favor and no description means not started; favor 11 or more is mastery.
		if (rep < 0) {
			statusStr = !desc.isEmpty()
					? (es ? "Estado: Tomo Nivel " + levelRoman + " • Iniciación (1/12)" : "Status: Tome Level " + levelRoman + " • Initiation (1/12)")
					: (es ? "Estado: Tomo Nivel " + levelRoman + " • No iniciado" : "Status: Tome Level " + levelRoman + " • Not started");
		} else if (rep >= 11) {
			statusStr = es ? "Estado: Tomo Nivel " + levelRoman + " • Maestría (12/12)" : "Status: Tome Level " + levelRoman + " • Mastery (12/12)";
		} else {
			statusStr = es
				? "Estado: Tomo Nivel " + levelRoman + " • Prueba " + trialNo + "/12"
				: "Status: Tome Level " + levelRoman + " • Trial " + trialNo + "/12";
		}
		graphics.text(this.font, statusStr, startX + 10, currentY, 0xFFFFFF55, false);
		currentY += 15;

		graphics.text(this.font, es ? "Misión Activa:" : "Active Commission:", startX + 10, currentY, 0xFFFFAA00, false);
		currentY += 12;

		// Vertical advances are fixed amounts reserved for wrapped text rather than measured; when
		// favor is between 0 and 10 and no description exists, nothing is drawn and no space is
		// taken.
		if (!desc.isEmpty()) {
			graphics.textWithWordWrap(this.font, Component.literal("• " + desc), startX + 10, currentY, contentW - 20,
					0xFFFFFFFF);
			currentY += 28;
		} else if (rep < 0) {
			String initText = es ? "Habla con un Mentor de " + selected.translatedName(es) + " en un asentamiento afín para comenzar la iniciación."
					: "Speak with a " + selected.translatedName(es) + " Mentor in an affine settlement to begin initiation.";
			graphics.textWithWordWrap(this.font, Component.literal(initText), startX + 10, currentY, contentW - 20,
					0xFFDDDDDD);
			currentY += 34;
		} else if (rep >= 11) {
			String compText = es ? "Has completado todo el currículum. Posees la maestría de " + selected.translatedName(es) + "."
				: "All commissions complete. You command the mastery of " + selected.translatedName(es) + ".";
			graphics.textWithWordWrap(this.font,
					Component.literal(compText), startX + 10, currentY, contentW - 20, 0xFF55FF55);
			currentY += 28;
		}

		graphics.text(this.font, es ? "Sugerencias:" : "Suggestions:", startX + 10, currentY, 0xFFFFAA00, false);
		currentY += 12;
		// An empty synced hint is replaced by a generic one naming the school.
		if (hint.isEmpty()) {
			hint = es ? "Explora terrenos resonantes con la esencia de " + selected.translatedName(es) + "."
				: "Explore terrain resonant with " + selected.translatedName(es) + " essence.";
		}
		graphics.textWithWordWrap(this.font, Component.literal(hint), startX + 10, currentY, contentW - 20, 0xFFBBBBBB);

		// School Selection Dots
		int dotsTotal = schools.length;
		// Dots are 8 px squares on a 12 px pitch, centred; the click handler uses the same spacing
		// and startY+155 for this tab.
		int startDotX = startX + (contentW - (dotsTotal * 12)) / 2;
		for (int i = 0; i < schools.length; i++) {
			int dx = startDotX + (i * 12);
			int dy = startY + 155;
			boolean sel = (i == selectedSchoolIndex);
			graphics.fill(dx, dy, dx + 8, dy + 8, sel ? schools[i].color() | 0xFF000000 : 0x66FFFFFF);
		}
	}

	private void renderSpellGuide(GuiGraphicsExtractor graphics, int startX, int startY, int contentW, boolean es) {
		School selected = School.values()[selectedSchoolIndex];
		graphics.text(this.font, "<", startX + 10, startY, 0xFFFFAA00, false);
		graphics.centeredText(this.font, selected.translatedName(es), startX + contentW / 2, startY, selected.color());
		graphics.text(this.font, ">", startX + contentW - 16, startY, 0xFFFFAA00, false);

		// Without synced data the favor is -1, which leaves all three spell pages locked.
		int favor = serverData == null ? -1 : serverData.favors()[selectedSchoolIndex];
		// Same favor thresholds as the tome level on the quests tab.
		int highestLevel = favor < 0 ? 0 : favor >= 11 ? 3 : favor >= 5 ? 2 : 1;
		for (int level = 1; level <= 3; level++) {
			var page = selected.page(level);
			var texts = dev.evvaza.magic.SpellCatalog.text(page.effect());
			// Each spell level gets a 43 px band, starting at offsets 18, 61 and 104.
			int y = startY + 18 + (level - 1) * 43;
			String title = (level == 1 ? "I" : level == 2 ? "II" : "III") + ". " + texts.title(es)
				+ (level <= highestLevel ? "" : (es ? " (Bloqueado)" : " (Locked)"));
			graphics.text(this.font, title, startX + 10, y, level <= highestLevel ? selected.color() : 0xFFAAAAAA, false);
			graphics.textWithWordWrap(this.font, Component.literal(texts.detail(es)), startX + 10, y + 11, contentW - 20, 0xFFDDDDDD);
		}
		// Dividing by 20 turns each page cooldown into whole seconds with truncation; 150 becomes
		// 7.
		graphics.centeredText(this.font, "1 Soul • " + (es ? "Recarga: " : "Cooldown: ")
				+ selected.page(1).cooldown() / 20 + " / "
				+ selected.page(2).cooldown() / 20 + " / "
				+ selected.page(3).cooldown() / 20 + (es ? " s • 2 HP = 1 corazón" : "s • 2 HP = 1 heart"),
			startX + contentW / 2, startY + 149, 0xFFCCCCCC);
		// Dots here sit at startY+165 instead of 155, which is why the click handler picks the dot
		// row by tab.
		int dotX = startX + (contentW - School.count() * 12) / 2;
		for (School school : School.values()) {
			graphics.fill(dotX + school.ordinal() * 12, startY + 165, dotX + school.ordinal() * 12 + 8, startY + 173,
				school == selected ? school.color() : 0x66FFFFFF);
		}
	}

	private void renderCompendiumTab(GuiGraphicsExtractor graphics, int startX, int startY, int contentW, int mouseX,
			int mouseY, boolean es) {
		List<ContentDefinition> allItems = EvvazaContent.all();
		int totalItems = allItems.size();
		// Ceiling division with a minimum of one page: 10 items give 3 pages, an empty catalog
		// gives 1.
		int totalPages = Math.max(1, (int) Math.ceil((double) totalItems / COMPENDIUM_PER_PAGE));
		// The saved page can point past the end if the catalog shrank, so it is clamped every
		// frame.
		this.compendiumPage = Math.max(0, Math.min(totalPages - 1, this.compendiumPage));

		List<String> discovered = serverData == null ? java.util.List.of() : serverData.discoveredItems();
		// The count shown is the number of synced discovered ids, not checked against the catalog.
		int discoveredCount = discovered.size();

		graphics.text(this.font, es ? "Compendio Weave" : "Weave Compendium", startX + 10, startY, 0xFFFFAA00, false);
		String countStr = discoveredCount + "/" + totalItems;
		graphics.text(this.font, countStr, startX + contentW - this.font.width(countStr) - 10, startY, 0xFF55FFFF,
				false);
		graphics.fill(startX + 10, startY + 12, startX + contentW - 10, startY + 13, 0x55FFAA00);

		int startIdx = this.compendiumPage * COMPENDIUM_PER_PAGE;
		int endIdx = Math.min(startIdx + COMPENDIUM_PER_PAGE, totalItems);

		int currentY = startY + 18;
		for (int i = startIdx; i < endIdx; i++) {
			ContentDefinition def = allItems.get(i);
			// An entry counts as discovered when its id appears in the synced list.
			boolean unlocked = discovered.contains(def.id());

			// The item icon is drawn for every entry; only the name and category are hidden when
			// undiscovered.
			ItemStack stack = new ItemStack(ModItems.get(def.id()));
			graphics.fakeItem(stack, startX + 10, currentY);

			if (unlocked) {
				String name = stack.getHoverName().getString();
				// Truncate very long names to fit the right side
				if (this.font.width(name) > contentW - 40) {
					name = this.font.plainSubstrByWidth(name, contentW - 44) + "...";
				}
				graphics.text(this.font, name, startX + 32, currentY + 1, 0xFFFFFFFF, false);
				String catName = def.category().name();
				graphics.text(this.font, catName, startX + 32, currentY + 10, 0xFFAAAAAA, false);
			} else {
				// Undiscovered appearance
				graphics.text(this.font, es ? "??? Desconocido" : "??? Unknown", startX + 32, currentY + 1, 0xFF777777, false);
				graphics.text(this.font, es ? "No descubierto" : "Undiscovered", startX + 32, currentY + 10, 0xFF555555, false);
			}

			currentY += 28;
		}

		// Compendium pagination arrows
		int footerY = startY + 155;
		// Footer arrows are drawn only when a page exists in that direction; clicks test 35 px
		// regions at each end of the footer.
		if (this.compendiumPage > 0) {
			graphics.text(this.font, es ? "< Ant" : "< Prev", startX + 10, footerY, 0xFFFFAA00, false);
		}
		String pageStr = (this.compendiumPage + 1) + "/" + totalPages;
		int pw = this.font.width(pageStr);
		graphics.text(this.font, pageStr, startX + (contentW - pw) / 2, footerY, 0xFFCCCCCC, false);
		if (this.compendiumPage < totalPages - 1) {
			graphics.text(this.font, es ? "Sig >" : "Next >", startX + contentW - this.font.width(es ? "Sig >" : "Next >") - 10, footerY, 0xFFFFAA00, false);
		}
	}

	private void renderLoreTab(GuiGraphicsExtractor graphics, int startX, int startY, int contentW, int mouseX,
			int mouseY, boolean es) {
		List<LoreLibrary.Entry> allLore = LoreLibrary.all();
		List<String> readLore = serverData == null ? java.util.List.of() : serverData.readLoreIds();

		// Is any lore selected? Reading view
		if (this.selectedLore != null) {
			// Back button
			String backBtn = es ? "↩ Volver" : "↩ Back";
			// The drawn back box is the label width plus 6; the click handler accepts a slightly
			// wider and taller area.
			int bwPos = this.font.width(backBtn) + 6;
			graphics.fill(startX + 10, startY - 2, startX + bwPos + 10, startY + 10, 0x88333333);
			graphics.text(this.font, backBtn, startX + 13, startY, 0xFFFFAA00, false);

			// Author header
			String authorText = this.selectedLore.author();
			// Long author names are truncated so they do not run into the back button on the left.
			if (this.font.width(authorText) > contentW - 70) {
				authorText = this.font.plainSubstrByWidth(authorText, contentW - 74) + "...";
			}
			int aw = this.font.width(authorText);
			graphics.text(this.font, authorText, startX + contentW - aw - 10, startY, 0xFFAAAAAA, false);

			graphics.fill(startX + 10, startY + 13, startX + contentW - 10, startY + 14, 0x55FFAA00);

			int currentY = startY + 18;
			String title = es ? this.selectedLore.title_es() : this.selectedLore.title();
			graphics.text(this.font, title, startX + 10, currentY, 0xFFFFFF55, false);
			currentY += 14;

			// Article pages
			List<String> pages = es ? this.selectedLore.pages_es() : this.selectedLore.pages();
			int totalPages = Math.max(1, pages.size());
			// Clamping covers a saved page past the end, including a switch between language page
			// lists of different lengths; an empty list shows blank text as page 1/1.
			this.lorePage = Math.max(0, Math.min(totalPages - 1, this.lorePage));

			String pageText = pages.isEmpty() ? "" : pages.get(this.lorePage);
			graphics.textWithWordWrap(this.font, Component.literal(pageText), startX + 10, currentY, contentW - 20,
					0xFFEEEEEE);

			int footerY = startY + 155;
			if (this.lorePage > 0) {
				graphics.text(this.font, es ? "< Ant" : "< Prev", startX + 10, footerY, 0xFFFFAA00, false);
			}
			String pgPos = (es ? "Pág. " : "Page ") + (this.lorePage + 1) + "/" + totalPages;
			int pw = this.font.width(pgPos);
			graphics.text(this.font, pgPos, startX + (contentW - pw) / 2, footerY, 0xFFCCCCCC, false);
			if (this.lorePage < totalPages - 1) {
				graphics.text(this.font, es ? "Sig >" : "Next >", startX + contentW - this.font.width(es ? "Sig >" : "Next >") - 10, footerY, 0xFFFFAA00, false);
			}
			return;
		}

		// Selection List Mode
		List<LoreLibrary.Entry> unlockedLore = new java.util.ArrayList<>();
		for (LoreLibrary.Entry entry : allLore) {
			if (readLore.contains(entry.id())) {
				unlockedLore.add(entry);
			}
		}

		// Compute page piece counts
		int totalLorePieces = allLore.stream().mapToInt(e -> Math.max(1, e.pages().size())).sum();
		int unlockedPieces = unlockedLore.stream().mapToInt(e -> Math.max(1, e.pages().size())).sum();

		// The list page is clamped every frame, which keeps a saved or stale loreListPage in range
		// before clicks use it.
		int totalLorePages = Math.max(1, (int) Math.ceil((double) unlockedLore.size() / LORE_PER_PAGE));
		this.loreListPage = Math.max(0, Math.min(totalLorePages - 1, this.loreListPage));

		graphics.text(this.font, es ? "Lore Descubierto" : "Discovered Lore", startX + 10, startY, 0xFFFFAA00, false);
		String countStr = unlockedPieces + "/" + totalLorePieces;
		graphics.text(this.font, countStr, startX + contentW - this.font.width(countStr) - 10, startY, 0xFF55FFFF,
				false);
		graphics.fill(startX + 10, startY + 12, startX + contentW - 10, startY + 13, 0x55FFAA00);

		int startIdx = this.loreListPage * LORE_PER_PAGE;
		int endIdx = Math.min(startIdx + LORE_PER_PAGE, unlockedLore.size());

		int currentY = startY + 18;
		for (int i = startIdx; i < endIdx; i++) {
			LoreLibrary.Entry entry = unlockedLore.get(i);

			String title = es ? entry.title_es() : entry.title();
			if (this.font.width(title) > contentW - 20) {
				title = this.font.plainSubstrByWidth(title, contentW - 24) + "...";
			}

			graphics.text(this.font, "• " + title, startX + 10, currentY, 0xFFFFFFFF, false);
			String subtext = entry.author() + " (" + entry.pages().size() + " " + (es ? "págs" : "pgs") + ")";
			graphics.text(this.font, subtext, startX + 18, currentY + 9, 0xFFAAAAAA, false);

			// Row pitch must match the 24 px step in handleMouseClicked.
			currentY += 24;
		}

		// The empty message replaces the footer; pagination is drawn only when there is more than
		// one list page.
		if (unlockedLore.isEmpty()) {
			String emptyMsg = es ? "No has descubierto manuscritos aún. Explora ruinas, bibliotecas y mazmorras para encontrar textos antiguos."
					: "No manuscripts discovered yet. Explore ruins, libraries, and dungeons to find ancient texts.";
			graphics.textWithWordWrap(this.font, Component.literal(emptyMsg), startX + 10, currentY + 10, contentW - 20,
					0xFF888888);
		} else if (totalLorePages > 1) {
			int footerY = startY + 155;
			if (this.loreListPage > 0) {
				graphics.text(this.font, es ? "< Ant" : "< Prev", startX + 10, footerY, 0xFFFFAA00, false);
			}
			String pageLabel = (this.loreListPage + 1) + "/" + totalLorePages;
			int pw = this.font.width(pageLabel);
			graphics.text(this.font, pageLabel, startX + (contentW - pw) / 2, footerY, 0xFFCCCCCC, false);
			if (this.loreListPage < totalLorePages - 1) {
				graphics.text(this.font, es ? "Sig >" : "Next >", startX + contentW - this.font.width(es ? "Sig >" : "Next >") - 10, footerY, 0xFFFFAA00, false);
			}
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Tab buttons get the click first; journal hit-testing runs only when no widget consumed
		// it, and state is saved only when navigation changed.
		if (super.mouseClicked(event, doubleClick))
			return true;

		boolean handled = handleMouseClicked(event, doubleClick);
		if (handled)
			this.saveState();
		return handled;
	}

	/**
	 * Returns true only when a navigation value changed; otherwise it defers to the base class.
	 */
	private boolean handleMouseClicked(MouseButtonEvent event, boolean doubleClick) {
		int mouseX = (int) event.x();
		int mouseY = (int) event.y();
		int button = event.button();

		boolean es = isSpanish();

		// Only the left button navigates.
		if (button != 0) {
			return super.mouseClicked(event, doubleClick);
		}

		// Layout is recomputed with the render formulas so hit boxes track the drawn positions.
		int contentW = 240;
		int contentH = 200;
		int cx = this.width / 2;
		int startX = cx - (contentW / 2);
		int startY = Math.max(20, (this.height - contentH) / 2);

		if (currentTab == 0 || currentTab == 3) {
			// Navigation arrows check
			if (mouseY >= startY && mouseY <= startY + 12) {
				if (mouseX >= startX + 5 && mouseX <= startX + 25) { // Left arrow
					// floorMod wraps backwards, so index 0 moves to the last school.
					selectedSchoolIndex = Math.floorMod(selectedSchoolIndex - 1, School.count());
					return true;
				}
				if (mouseX >= startX + contentW - 25 && mouseX <= startX + contentW - 5) { // Right arrow
					selectedSchoolIndex = (selectedSchoolIndex + 1) % School.count();
					return true;
				}
			}

			// Dots navigation click
			int dotsTotal = School.count();
			int startDotX = startX + (contentW - (dotsTotal * 12)) / 2;
			for (int i = 0; i < School.count(); i++) {
				int dx = startDotX + (i * 12);
				// Dot hit boxes are 10x10, a little larger than the 8x8 squares drawn at the tab's
				// dot row.
				int dy = startY + (currentTab == 3 ? 165 : 155);
				if (mouseX >= dx && mouseX <= dx + 10 && mouseY >= dy && mouseY <= dy + 10) {
					selectedSchoolIndex = i;
					return true;
				}
			}
		} else if (currentTab == 1) { // Compendium
			int footerY = startY + 155;
			// Page count must match renderCompendiumTab; a click on an arrow with no page in that
			// direction falls through unhandled.
			int totalPages = Math.max(1, (int) Math.ceil((double) EvvazaContent.all().size() / COMPENDIUM_PER_PAGE));
			if (mouseY >= footerY - 2 && mouseY <= footerY + 12) {
				if (mouseX >= startX + 10 && mouseX <= startX + 45) { // Prev arrow
					if (this.compendiumPage > 0) {
						this.compendiumPage--;
						return true;
					}
				}
				if (mouseX >= startX + contentW - 45 && mouseX <= startX + contentW - 10) { // Next arrow
					if (this.compendiumPage < totalPages - 1) {
						this.compendiumPage++;
						return true;
					}
				}
			}
		} else if (currentTab == 2) { // Lore
			if (this.selectedLore != null) {
				// Header back button
				String backBtn = es ? "↩ Volver" : "↩ Back";
				// Accepts 6 px more width and 2 px more height than the drawn back box so edge
				// clicks still go back.
				int bw = this.font.width(backBtn) + 12;
				if (mouseY >= startY - 4 && mouseY <= startY + 12 && mouseX >= startX + 10
						&& mouseX <= startX + 10 + bw) {
					this.selectedLore = null;
					// Resetting the page makes the next opened article start at its first page.
					this.lorePage = 0;
					return true;
				}

				// Footer pagination
				int footerY = startY + 155;
				List<String> pages = es ? this.selectedLore.pages_es() : this.selectedLore.pages();
				int totalPages = Math.max(1, pages.size());
				if (mouseY >= footerY - 2 && mouseY <= footerY + 12) {
					if (mouseX >= startX + 10 && mouseX <= startX + 45) { // Prev
						if (this.lorePage > 0) {
							this.lorePage--;
							return true;
						}
					}
					if (mouseX >= startX + contentW - 45 && mouseX <= startX + contentW - 10) { // Next
						if (this.lorePage < totalPages - 1) {
							this.lorePage++;
							return true;
						}
					}
				}
			} else {
				// Rebuilt with the render filter and order so the row under the cursor is the
				// entry drawn there.
				List<LoreLibrary.Entry> allLore = LoreLibrary.all();
				List<String> readLore = serverData == null ? java.util.List.of() : serverData.readLoreIds();
				List<LoreLibrary.Entry> unlockedLore = new java.util.ArrayList<>();
				for (LoreLibrary.Entry entry : allLore) {
					if (readLore.contains(entry.id()))
						unlockedLore.add(entry);
				}

				int totalLorePages = Math.max(1, (int) Math.ceil((double) unlockedLore.size() / LORE_PER_PAGE));
				// Not clamped here; rendering clamps loreListPage each frame, and endIdx caps the
				// loop if it is ever past the end.
				int startIdx = this.loreListPage * LORE_PER_PAGE;
				int endIdx = Math.min(startIdx + LORE_PER_PAGE, unlockedLore.size());

				int currentY = startY + 18;
				for (int i = startIdx; i < endIdx; i++) {
					LoreLibrary.Entry entry = unlockedLore.get(i);
					// Larger clickable area for the list rows
					if (mouseY >= currentY && mouseY <= currentY + 20 && mouseX >= startX + 10
							&& mouseX <= startX + contentW - 10) {
						this.selectedLore = entry;
						this.lorePage = 0; // Start the opened article at its first page
						return true;
					}
					currentY += 24; // MUST be synced with renderLoreTab offset calculation!
				}

				// Lore selection list pagination
				if (totalLorePages > 1) {
					int footerY = startY + 155;
					if (mouseY >= footerY - 2 && mouseY <= footerY + 12) {
						if (mouseX >= startX + 10 && mouseX <= startX + 45) { // Prev
							if (this.loreListPage > 0) {
								this.loreListPage--;
								return true;
							}
						}
						if (mouseX >= startX + contentW - 45 && mouseX <= startX + contentW - 10) { // Next
							if (this.loreListPage < totalLorePages - 1) {
								this.loreListPage++;
								return true;
							}
						}
					}
				}
			}
		}

		// Clicks that hit nothing fall through to the base class.
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		// Purely horizontal scrolling is left to the base class.
		if (scrollY == 0)
			return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);

		boolean handled = false;
		if (currentTab == 0 || currentTab == 3) {
			// Scrolling down moves forward and up moves back; schools wrap around while pages stop
			// at the first and last.
			if (scrollY < 0) {
				selectedSchoolIndex = (selectedSchoolIndex + 1) % School.count();
				handled = true;
			} else if (scrollY > 0) {
				selectedSchoolIndex = Math.floorMod(selectedSchoolIndex - 1, School.count());
				handled = true;
			}
		} else if (currentTab == 1) {
			int totalPages = Math.max(1, (int) Math.ceil((double) EvvazaContent.all().size() / COMPENDIUM_PER_PAGE));
			if (scrollY < 0 && this.compendiumPage < totalPages - 1) {
				this.compendiumPage++;
				handled = true;
			} else if (scrollY > 0 && this.compendiumPage > 0) {
				this.compendiumPage--;
				handled = true;
			}
		} else if (currentTab == 2) {
			if (this.selectedLore != null) {
				// Uses the current language's page list so the page bound matches what the reading
				// view shows.
				boolean es = isSpanish();
				List<String> pages = es ? this.selectedLore.pages_es() : this.selectedLore.pages();
				int totalPages = Math.max(1, pages.size());
				if (scrollY < 0 && this.lorePage < totalPages - 1) {
					this.lorePage++;
					handled = true;
				} else if (scrollY > 0 && this.lorePage > 0) {
					this.lorePage--;
					handled = true;
				}
			} else {
				List<LoreLibrary.Entry> allLore = LoreLibrary.all();
				List<String> readLore = serverData == null ? java.util.List.of() : serverData.readLoreIds();
				// Same filter as the list view, but only the count is needed to bound the list
				// page.
				int unlockedCount = 0;
				for (LoreLibrary.Entry entry : allLore) {
					if (readLore.contains(entry.id()))
						unlockedCount++;
				}
				int totalLorePages = Math.max(1, (int) Math.ceil((double) unlockedCount / LORE_PER_PAGE));
				if (scrollY < 0 && this.loreListPage < totalLorePages - 1) {
					this.loreListPage++;
					handled = true;
				} else if (scrollY > 0 && this.loreListPage > 0) {
					this.loreListPage--;
					handled = true;
				}
			}
		}

		// Saving only on a change keeps the static copies in step without writing on inert
		// scrolls.
		if (handled) {
			this.saveState();
			return true;
		}

		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}
}
