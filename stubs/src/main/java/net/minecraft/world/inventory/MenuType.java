// Stand-in for Minecraft's MenuType: only what evvaza calls.
package net.minecraft.world.inventory;

/** The kind of a menu (which screen a client would show). */
public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<AbstractContainerMenu> GENERIC_9x3 = new MenuType<>("generic_9x3");
    private final String name;

    private MenuType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return "minecraft:" + name; }
}
