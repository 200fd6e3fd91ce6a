// Stand-in for Minecraft's Gui: only what evvaza calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The open screen, the HUD's hidden flag and the last action-bar text. */
public class Gui {
    public final Hud hud = new Hud();
    private Screen screen;
    /** Stand-in only: the action-bar text the local player got, until the host prints it. */
    public Component overlayMessage;

    public Screen screen() { return screen; }

    /** Closes the open screen (removed) and opens the new one (added, then init at the GUI size). */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) {
            next.added();
            next.init(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        }
    }

    public static class Hud {
        public boolean hidden;

        public boolean isHidden() { return hidden; }
    }
}
