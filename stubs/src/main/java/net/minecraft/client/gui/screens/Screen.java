// Stand-in for Minecraft's Screen: only what evvaza calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A screen: its title, size, font and buttons; input goes to the buttons, Escape (256) closes. */
public abstract class Screen {
    protected final Component title;
    protected final Minecraft minecraft = Minecraft.getInstance();
    protected final Font font = new Font();
    public int width;
    public int height;
    private final List<Button> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() { return title; }

    /** Sized and (re)built: the buttons are cleared, then init() adds them. */
    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        renderables.clear();
        init();
    }

    protected void init() {
    }

    public void added() {
    }

    public void removed() {
    }

    public void tick() {
    }

    public void onClose() { minecraft.gui.setScreen(null); }

    public boolean isPauseScreen() { return true; }

    public boolean isInGameUi() { return false; }

    protected <T extends Button> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    /** Draws the buttons. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (Button button : renderables) button.extractRenderState(graphics, font);
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    }

    protected void extractBlurredBackground(GuiGraphicsExtractor graphics) {
    }

    /** A left click on a button presses it. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only a left click counts, and it presses the first button under the cursor; Minecraft
        // passes the click through its children and focus, and its buttons also play a click
        // sound.
        if (event.button() != 0) return false;
        for (Button button : List.copyOf(renderables)) {
            if (button.isMouseOver(event.x(), event.y())) {
                button.onPress();
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }

    public boolean keyPressed(KeyEvent event) {
        // Escape always closes here, while Minecraft first checks shouldCloseOnEsc, which a screen
        // can override to stay open.
        if (event.key() == 256) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean keyReleased(KeyEvent event) { return false; }
}
