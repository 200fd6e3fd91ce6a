// Stand-in for Minecraft's Minecraft: only what evvaza calls.
package net.minecraft.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

/** The client: its player and level once joined, options, and the GUI with the open screen. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** The GUI size (a 854x480 window at GUI scale 2). */
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;

    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public final Gui gui = new Gui();

    public static Minecraft getInstance() { return INSTANCE; }

    public void setScreenAndShow(Screen screen) { gui.setScreen(screen); }

    /** Paused while a pausing screen is open (single player). */
    public boolean isPaused() { return gui.screen() != null && gui.screen().isPauseScreen(); }
}
