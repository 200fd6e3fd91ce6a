/*
 * A non-pausing screen that draws a ring of sectors around the screen centre and sends the chosen
 * sector's id to the server. rebuildOptions fills the option list from the held item: three spell
 * pages for a tome (main hand first), six builder tool entries, or nothing plus a "No Tome
 * Equipped" title. Each frame extractRenderState works out hoveredIndex from the mouse angle and
 * draws the ring, labels, title and hover description. A left click, releasing the radial or
 * modifier key, or a number key reads that index or an id and sends SpellCastPayload with instant
 * false. KeyMapping.setAll runs on open, each tick and on unhandled keys so held-key state stays
 * current while the screen is up.
 */
package dev.evvaza.client.gui;

import dev.evvaza.client.SpellKeybinds;
import dev.evvaza.gameplay.ToolEngine;
import dev.evvaza.magic.School;
import dev.evvaza.magic.SpellCatalog;
import dev.evvaza.magic.TomeData;
import dev.evvaza.network.SpellCastPayload;
import dev.evvaza.platform.Services;
import dev.evvaza.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A high-fidelity circular/donut radial wheel that allows selecting spell pages or builder tool modes.
 */
public final class SpellRadialScreen extends Screen {

    /**
     * -1 means nothing is hovered. It is written only during rendering and read by the click and
     * key handlers, so input before the first frame sees -1.
     */
    private int hoveredIndex = -1;
    /**
     * List order is sector order: index 0 is centred at the top, and the indices run clockwise on
     * screen.
     */
    private final List<RadialOption> options = new ArrayList<>();
    private String titleText = "";
    private int titleColor = 0xFFFFFFFF;

    /**
     * id is the value sent in SpellCastPayload: a page number 1 to 3 for a tome, or a ToolEngine
     * constant for the builder tool. enabled false blocks sending, and active marks the current
     * page or mode.
     */
    public record RadialOption(int id, String label, String subLabel, int color, boolean enabled, boolean active) {}

    public SpellRadialScreen() {
        super(Component.literal("Selection Wheel"));
    }

    public boolean isPauseScreen() {
        return false; // The wheel never pauses the game
    }

    public boolean isInGameUi() {
        return true;
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Left blank so the world behind the wheel is not darkened.
    }

    protected void extractBlurredBackground(GuiGraphicsExtractor graphics) {
        // No background blur
    }

    @Override
    public void added() {
        super.added();
        // Ensure key states are synchronized in case keys were held before the screen initialized
        KeyMapping.setAll();
    }

    @Override
    public void tick() {
        super.tick();
        // Keep key states in sync while the wheel is open
        KeyMapping.setAll();
    }

    @Override
    protected void init() {
        super.init();
        // Options are rebuilt only in init, so a hand change while the wheel is open is not
        // reflected until init runs again.
        rebuildOptions();
    }

    private boolean isSpanish() {
        var mc = Minecraft.getInstance();
        return mc.options.languageCode != null && mc.options.languageCode.startsWith("es");
    }

    private void rebuildOptions() {
        options.clear();
        var mc = Minecraft.getInstance();
        Player player = mc.player;
        // With no player the list stays empty and the title keeps its previous text.
        if (player == null) return;

        boolean es = isSpanish();

        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();

        // The main hand is checked first; the off hand is used only when the main hand holds no
        // tome.
        ItemStack stack = main;
        School school = School.fromTome(stack);
        if (school == null) {
            stack = off;
            school = School.fromTome(stack);
        }

        if (school != null) {
            int level = TomeData.level(stack);
            int activePage = TomeData.page(stack);
            titleText = school.translatedName(es) + (es ? " • Tomo" : " Tome");
            titleColor = school.color();

            for (int p = 1; p <= 3; p++) {
                var page = school.page(p);
                // Page p is unlocked in creative or when p is at most the tome level, so level 2
                // unlocks pages 1 and 2 and level 0 locks all three.
                boolean unlocked = player.isCreative() || (level > 0 && p <= level);
                boolean active = p == activePage;
                
                String status = "";
                if (!unlocked) {
                    status = es ? "Bloqueado" : "Locked";
                } else if (active) {
                    status = es ? "Activo" : "Active";
                }

                // The status word goes into subLabel; the label is the spell title from the
                // catalog.
                options.add(new RadialOption(p, SpellCatalog.text(page.effect()).title(es), status, school.color(), unlocked, active));
            }
        } else if (main.is(ModItems.get("builders_tool")) || off.is(ModItems.get("builders_tool"))) {
            // When both hands hold the builder tool, the main-hand stack supplies the mode and
            // count.
            ItemStack tool = main.is(ModItems.get("builders_tool")) ? main : off;
            int mode = ToolEngine.getBuilderMode(tool);
            int count = ToolEngine.getBuilderCount(tool);
            titleText = (es ? "Herramienta de Constructor (" : "Builder's Tool (") + count + "x)";
            titleColor = 0xFFFFAA00;

            // Options 1 to 5 map to builder tool modes, option 6 is undo
            options.add(new RadialOption(ToolEngine.LINE, es ? "Línea" : "Line", es ? "Horizontal" : "Horizontal", 0xFF55FF55, true, mode == ToolEngine.LINE));
            options.add(new RadialOption(ToolEngine.COLUMN, es ? "Columna" : "Column", es ? "Vertical" : "Vertical", 0xFF55FFFF, true, mode == ToolEngine.COLUMN));
            options.add(new RadialOption(ToolEngine.WALL, es ? "Muro" : "Wall", es ? "Pared 2D" : "2D Wall", 0xFFFF8855, true, mode == ToolEngine.WALL));
            options.add(new RadialOption(ToolEngine.FLOOR, es ? "Piso" : "Floor", es ? "Plataforma" : "Platform", 0xFFFFFF55, true, mode == ToolEngine.FLOOR));
            options.add(new RadialOption(ToolEngine.SLOPE, es ? "Rampa" : "Slope", es ? "Diagonal" : "Diagonal", 0xFFFF55FF, true, mode == ToolEngine.SLOPE));
            // Undo is never marked active, whatever the current mode.
            options.add(new RadialOption(ToolEngine.UNDO, es ? "Deshacer" : "Undo", es ? "Revertir" : "Revert", 0xFFFFAA00, true, false));
        } else {
            // The options list stays empty here, so the wheel draws one blank sector and nothing
            // can be selected.
            titleText = es ? "Sin Tomo Equipado" : "No Tome Equipped";
            titleColor = 0xFFAAAAAA;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // sectorCount is at least 1 so step never divides by zero when there are no options.
        int sectorCount = Math.max(1, options.size());
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        
        // Pixel radius of the ring
        int innerR = 28;
        // With more than three options the ring gets a larger outer radius to give the six builder
        // labels room.
        int outerR = sectorCount > 3 ? 84 : 76;
        
        double step = 360.0 / sectorCount;
        // Rotates the angles so sector 0 is centered at the top. Example: 3 sectors give step 120 and
        // offset 150. Straight up, atan2 gives -90, so -90 + 150 = 60, which is sector 0. Straight
        // right gives 150, which is sector 1.
        double offset = 90.0 + (step / 2.0);
        
        double dx = mouseX - centerX;
        double dy = mouseY - centerY;
        double dist = Math.sqrt(dx * dx + dy * dy);
        
        // The 28-pixel centre is a dead zone; releasing the wheel key there closes it without
        // casting.
        if (dist < innerR) {
            hoveredIndex = -1; // Inside dead zone
        } else {
            double deg = Math.toDegrees(Math.atan2(dy, dx));
            // atan2 gives -180 to 180 and offset is at least 90, so adding 360 before the modulo
            // keeps norm in [0, 360).
            double norm = (deg + offset + 360.0) % 360.0;
            hoveredIndex = (int) (norm / step);
            if (hoveredIndex < 0 || hoveredIndex >= sectorCount) hoveredIndex = -1;
        }

        // 1. Draw high-fidelity donut wheel using scanline optimization
        renderDonut(graphics, centerX, centerY, innerR, outerR, hoveredIndex, titleColor, sectorCount, step, offset);
        
        // 2. Draw center dot
        graphics.fill(centerX - 1, centerY - 1, centerX + 2, centerY + 2, 0x88FFFFFF);

        // 3. Draw labels around or over the segments
        double midR = (innerR + outerR) / 2.0;
        for (int i = 0; i < options.size(); i++) {
            RadialOption opt = options.get(i);
            // The label angle is the centre of sector i, matching the offset mapping. With 3
            // sectors, i=1 gives 30 degrees, and 30+150 = 180 divided by step 120 gives sector 1.
            double midAngle = -90.0 + i * step;
            double rad = Math.toRadians(midAngle);
            // midR is the middle of the ring band, for example (28+76)/2 = 52 pixels.
            int lx = centerX + (int)(midR * Math.cos(rad));
            int ly = centerY + (int)(midR * Math.sin(rad));
            
            boolean isHovered = (i == hoveredIndex);
            int textColor = isHovered ? 0xFFFFFFFF : (opt.enabled ? 0xFFE0E0E0 : 0xFF777777);
            
            // Exactly three sectors selects the tome layout; the six builder options use the other
            // branch.
            if (sectorCount == 3) {
                // Tome mode: Draw Page Number (I, II, III) + Title vertically
                String tag = (i == 0 ? "I" : (i == 1 ? "II" : "III"));
                if (opt.active) tag = "★ " + tag;
                int tagColor = opt.active ? 0xFF55FF55 : (isHovered ? opt.color : 0xFFAAAAAA);
                graphics.centeredText(this.font, tag, lx, ly - 9, tagColor);
                
                String label = opt.label;
                // A title wider than 48 pixels is cut to 44 pixels plus a trailing period.
                if (font.width(label) > 48) { // Truncate if too long for the arc
                    label = font.plainSubstrByWidth(label, 44) + ".";
                }
                graphics.centeredText(this.font, label, lx, ly + 1, textColor);
                if (!opt.enabled) {
                    // The status line comes from enabled and active rather than from subLabel.
                    graphics.centeredText(this.font, isSpanish() ? "Bloqueado" : "Locked", lx, ly + 11, 0xFFFF5555);
                } else if (opt.active) {
                    graphics.centeredText(this.font, isSpanish() ? "Activo" : "Active", lx, ly + 11, 0xFF55FF55);
                }
            } else {
                // Builder mode: Draw Name + Sub-label (e.g., "Línea" / "Horizontal")
                String label = (opt.active ? "★ " : "") + opt.label;
                int labelColor = opt.active ? 0xFF55FF55 : textColor;
                graphics.centeredText(this.font, label, lx, ly - 4, labelColor);
                if (!opt.subLabel.isEmpty()) {
                    graphics.centeredText(this.font, opt.subLabel, lx, ly + 6, isHovered ? 0xFFFFFFFF : 0xFFAAAAAA);
                }
            }
        }

        // 4. Render Title (School name / Player status)
        int titleY = centerY - outerR - 18;
        // The title sits 18 pixels above the ring's outer edge.
        graphics.centeredText(this.font, titleText, centerX, titleY, titleColor);

        // 5. Render description of hovered action below the wheel
        if (hoveredIndex >= 0 && hoveredIndex < options.size()) {
            // The description joins label and subLabel with a bullet, for example "Line •
            // Horizontal".
            RadialOption hovered = options.get(hoveredIndex);
            String desc = hovered.label + (hovered.subLabel.isEmpty() ? "" : " • " + hovered.subLabel);
            int descW = this.font.width(desc);
            int descY = centerY + outerR + 10;
            // The backing box pads the text by 6 pixels on each side, 2 above and 2 below a
            // 9-pixel line.
            graphics.fill(centerX - descW / 2 - 6, descY - 2, centerX + descW / 2 + 6, descY + 11, 0xDD141620);
            graphics.centeredText(this.font, desc, centerX, descY, hovered.color);
        }
    }
    
    /**
     * Draws the ring row by row: every pixel in the bounding square gets a colour, where 0 means
     * outside the ring, and runs of equal colour are merged into one fill per run. A row therefore
     * costs one fill per colour change instead of one per pixel.
     */
    private void renderDonut(
            GuiGraphicsExtractor graphics,
            int centerX,
            int centerY,
            int innerR,
            int outerR,
            int hovered,
            int schoolColor,
            int sectorCount,
            double step,
            double offset
    ) {
        // Squared radii let the ring test skip a square root for every pixel.
        int innerR2 = innerR * innerR;
        int outerR2 = outerR * outerR;
        for (int y = -outerR; y <= outerR; y++) {
            // Integer.MIN_VALUE marks that no span has started in this row yet.
            int spanStart = Integer.MIN_VALUE;
            int currentSpanColor = 0;
            for (int x = -outerR; x <= outerR; x++) {
                int r2 = x * x + y * y;
                int color = 0;
                if (r2 >= innerR2 && r2 <= outerR2) {
                    double deg = Math.toDegrees(Math.atan2(y, x));
                    double norm = (deg + offset + 360.0) % 360.0;
                    int sector = (int) (norm / step);
                    // Rounding at the 360 edge can land one past the last sector; this maps it back to 0.
                    if (sector < 0 || sector >= sectorCount) sector = 0;
                    boolean isHovered = (sector == hovered);
                    // A pixel within 1 degree of a sector boundary is drawn as a divider line.
                    double diffFromDivider = norm % step;
                    boolean isDivider = diffFromDivider < 1.0 || diffFromDivider > step - 1.0;
                    double r = Math.sqrt(r2);
                    // The border band is 1.2 pixels at each edge and takes priority over dividers.
                    // A hovered sector's border uses the school colour forced opaque.
                    boolean isBorder = (r < innerR + 1.2 || r > outerR - 1.2);
                    if (isBorder) {
                        color = isHovered ? (0xFF000000 | schoolColor) : 0xBB555566;
                    } else if (isDivider) {
                        color = 0xAA444455;
                    } else if (isHovered) {
                        // The hover fill is 55% of each school colour channel plus a small base. A
                        // red channel of 255 gives 9 + 140.25, truncated to 149, so no channel can
                        // exceed 255.
                        int sR = (schoolColor >> 16) & 0xFF;
                        int sG = (schoolColor >> 8) & 0xFF;
                        int sB = schoolColor & 0xFF;
                        int blendR = (int)(9 + sR * 0.55);
                        int blendG = (int)(11.25 + sG * 0.55);
                        int blendB = (int)(15.75 + sB * 0.55);
                        color = 0xEE000000 | (blendR << 16) | (blendG << 8) | blendB;
                    } else {
                        color = 0xBB181B24;
                    }
                }
                // On a colour change the previous run is filled up to x, exclusive, so the pixel
                // at x begins the new run.
                if (color != currentSpanColor) {
                    if (currentSpanColor != 0 && spanStart != Integer.MIN_VALUE) {
                        graphics.fill(centerX + spanStart, centerY + y, centerX + x, centerY + y + 1, currentSpanColor);
                    }
                    spanStart = x;
                    currentSpanColor = color;
                }
            }
            if (currentSpanColor != 0 && spanStart != Integer.MIN_VALUE) {
                // The last run of the row is closed at outerR+1, which includes the final column.
                graphics.fill(centerX + spanStart, centerY + y, centerX + outerR + 1, centerY + y + 1, currentSpanColor);
            }
        }
    }

    /**
     * A locked option returns before onClose, so the wheel stays open. An enabled option closes
     * the wheel even when the payload cannot be sent.
     */
    private void selectCurrent() {
        if (hoveredIndex >= 0 && hoveredIndex < options.size()) {
            RadialOption selected = options.get(hoveredIndex);
            if (!selected.enabled) {
                return;
            }
            if (Services.NETWORK.canSend(SpellCastPayload.TYPE)) {
                Services.NETWORK.sendToServer(new SpellCastPayload((byte)selected.id, false));
            }
            this.onClose();
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only a left click with a hovered sector selects; any other click goes to the default
        // handling.
        if (event.button() == 0) { // Left click
            if (hoveredIndex >= 0) {
                selectCurrent();
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        // Releasing any other key is passed on, after resyncing key state.
        if (!SpellKeybinds.isRadialMenuKey(event)
                && !SpellKeybinds.isQuickSelectModifierKey(event)) {
            KeyMapping.setAll();
            return super.keyReleased(event);
        }
        
        // Releasing the radial or modifier key commits the hovered option. A locked option, or a
        // release in the dead zone, closes the wheel without sending.
        if (hoveredIndex >= 0 && hoveredIndex < options.size()) {
            RadialOption selected = options.get(hoveredIndex);
            if (selected.enabled && Services.NETWORK.canSend(SpellCastPayload.TYPE)) {
                Services.NETWORK.sendToServer(new SpellCastPayload((byte)selected.id, false));
            }
        }
        this.onClose();
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape closes the wheel
        if (event.key() == 256) {
            this.onClose();
            return true;
        }
        // Number row keys start at 49, keypad number keys at 321
        for (int i = 0; i < 3; i++) {
            int numKey = 49 + i;
            int kpKey = 321 + i;
            // Number keys 1 to 3, hotbar keys 1 to 3, or direct binding i all pick id i+1.
            // selectDirect matches on id, not on list position.
            if (event.key() == numKey
                    || event.key() == kpKey
                    || Minecraft.getInstance().options.keyHotbarSlots[i].matches(event)
                    || SpellKeybinds.DIRECT[i].matches(event)) {
                selectDirect(i + 1);
                return true;
            }
        }
        // Digits 4 to 9 are checked only when there are more than three options, and only up to
        // the option count.
        if (options.size() > 3) {
            for (int num = 4; num <= Math.min(options.size(), 9); num++) {
                int numKey = 49 + num - 1;
                int kpKey = 321 + num - 1;
                if (event.key() == numKey || event.key() == kpKey) {
                    selectDirect(num);
                    return true;
                }
            }
        }
        KeyMapping.setAll();
        return super.keyPressed(event);
    }

    /**
     * Finds the option whose id equals the argument. The wheel closes whether the id matches
     * nothing or the option is locked, and unlike selectCurrent a locked page closes it without
     * sending.
     */
    private void selectDirect(int id) {
        for (RadialOption opt : options) {
            if (opt.id == id) {
                if (opt.enabled && Services.NETWORK.canSend(SpellCastPayload.TYPE)) {
                    Services.NETWORK.sendToServer(new SpellCastPayload((byte)opt.id, false));
                }
                this.onClose();
                return;
            }
        }
        this.onClose();
    }
}
