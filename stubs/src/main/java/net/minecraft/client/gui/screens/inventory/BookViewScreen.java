// Stand-in for Minecraft's BookViewScreen: only what evvaza calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The screen of a written book. */
public class BookViewScreen extends Screen {
    public BookViewScreen() {
        super(Component.translatable("book.view.title"));
    }
}
