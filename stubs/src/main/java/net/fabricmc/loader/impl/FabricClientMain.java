// Stand-in host: the Fabric client start. The integrated server of FabricServerMain, the client entrypoints, a local player joined to it.
package net.fabricmc.loader.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.StandInClientConsole;
import net.minecraft.server.StandInConsole;

public final class FabricClientMain {
    private static boolean clientLoaded;

    /** Usage (with -Devvaza.side=client): FabricClientMain [WORLD_FOLDER [PLAYER_NAME]]; console lines come from standard input. */
    public static void main(String[] args) throws IOException {
        Path world = Path.of(args.length > 0 ? args[0] : "world");
        String player = args.length > 1 ? args[1] : "Alex";
        StandInClientConsole console = start(world, player, System.out);
        console.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Loads the main then (once per JVM) the client entrypoints, starts the integrated server, and the player joins it from this client. */
    public static StandInClientConsole start(Path world, String player, PrintStream out) {
        if (!"client".equalsIgnoreCase(System.getProperty("evvaza.side"))) {
            throw new IllegalStateException("The client start needs -Devvaza.side=client (the client mixins are applied when classes load)");
        }
        StandInConsole server = FabricServerMain.start(world, out);
        synchronized (FabricClientMain.class) {
            if (!clientLoaded) FabricServerMain.loadMods("client");
            clientLoaded = true;
        }
        StandInClientConsole client = new StandInClientConsole(server, out);
        client.connect(server.join(player));
        return client;
    }

    private FabricClientMain() {
    }
}
