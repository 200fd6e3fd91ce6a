// Stand-in host: the Fabric server start. Loads the mods named by fabric.mod.json, starts a server on a world folder, runs the console.
package net.fabricmc.loader.impl;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.StandInConsole;
import net.minecraft.server.StandInHooks;

public final class FabricServerMain {
    /** Usage: FabricServerMain [WORLD_FOLDER [PLAYER_NAME]]; console lines come from standard input. */
    public static void main(String[] args) throws IOException {
        Path world = Path.of(args.length > 0 ? args[0] : "world");
        String player = args.length > 1 ? args[1] : "Alex";
        StandInConsole console = start(world, System.out);
        console.join(player);
        console.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Loads the mods (once per JVM), then starts a server on the world folder with a console that prints to out. */
    public static StandInConsole start(Path world, java.io.PrintStream out) {
        loadMods("main");
        StandInConsole[] console = new StandInConsole[1];
        StandInHooks.install(new FabricHooks(new StandInHooks.Handler() {
            @Override
            public void show(net.minecraft.server.level.ServerPlayer player, String channel, net.minecraft.network.chat.Component text) {
                console[0].show(player, channel, text);
            }
        }));
        MinecraftServer server = new MinecraftServer(world);
        console[0] = new StandInConsole(server, out, (sender, id, bytes) -> {
            CustomPacketPayload payload = PayloadTypeRegistry.serverboundPlay().decode(id, bytes);
            return payload != null && ServerPlayNetworking.receive(sender, payload);
        });
        return console[0];
    }

    private static boolean loaded;

    /** Calls each mod's entrypoints of the given kind ("main", "client", ...) in class-path order. */
    public static synchronized void loadMods(String entrypoint) {
        loadMods(entrypoint, null);
    }

    /** As loadMods(entrypoint), handing argument to entrypoints whose method takes one (the data generator). */
    public static synchronized void loadMods(String entrypoint, Object argument) {
        if (loaded && entrypoint.equals("main")) return;
        Bootstrap.bootStrap();
        for (JsonObject mod : mods()) {
            FabricLoader.getInstance().addMod(mod.get("id").getAsString());
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(entrypoint)) continue;
            for (JsonElement entry : entrypoints.getAsJsonArray(entrypoint)) {
                // Only a plain class name in value is used, and any adapter key is ignored, unlike
                // Fabric Loader, whose default adapter also accepts Class::method and Class::field
                // references.
                String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                invoke(className, entrypoint, argument);
            }
        }
        if (entrypoint.equals("main")) {
            loaded = true;
            BuiltInRegistries.BLOCK.freeze();
            BuiltInRegistries.ITEM.freeze();
            BuiltInRegistries.CREATIVE_MODE_TAB.freeze();
        }
    }

    private static void invoke(String className, String entrypoint, Object argument) {
        try {
            Object instance = Class.forName(className).getConstructor().newInstance();
            String method = switch (entrypoint) {
                case "main" -> "onInitialize";
                case "client" -> "onInitializeClient";
                default -> "onInitializeDataGenerator";
            };
            for (var m : instance.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() <= 1 && entrypoint.equals("fabric-datagen") == (m.getParameterCount() == 1)) {
                    if (m.getParameterCount() == 0) m.invoke(instance);
                    else m.invoke(instance, argument);
                    return;
                }
            }
            throw new IllegalStateException(className + " has no " + method + "()");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not run entrypoint " + className, e);
        }
    }

    static List<JsonObject> mods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(FabricServerMain.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStream in = url.openStream()) {
                    mods.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read fabric.mod.json", e);
        }
        return mods;
    }

    private FabricServerMain() {
    }
}
