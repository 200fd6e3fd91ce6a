// Stand-in for Minecraft's GameType: only what evvaza calls.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL("survival"),
    CREATIVE("creative"),
    ADVENTURE("adventure"),
    SPECTATOR("spectator");

    private final String name;

    GameType(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public static GameType byName(String name) {
        // Unknown names throw here, while Minecraft's byName returns survival.
        for (GameType type : values()) if (type.name.equals(name)) return type;
        throw new IllegalArgumentException("Unknown game mode: " + name);
    }
}
