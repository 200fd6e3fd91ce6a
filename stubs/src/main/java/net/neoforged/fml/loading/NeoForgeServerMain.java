// Stand-in host: the NeoForge server start. Reads neoforge.mods.toml, builds the mods with their mod bus, starts a server on a world folder, runs the console.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.StandInConsole;
import net.minecraft.server.StandInHooks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class NeoForgeServerMain {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"\\s*(#.*)?");
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static boolean loaded;
    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();

    /** Usage: NeoForgeServerMain [WORLD_FOLDER [PLAYER_NAME]]; console lines come from standard input. */
    public static void main(String[] args) throws IOException {
        StandInConsole console = start(Path.of(args.length > 0 ? args[0] : "world"), System.out);
        console.join(args.length > 1 ? args[1] : "Alex");
        console.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Loads the mods (once per JVM), then starts a server on the world folder with a console that prints to out. */
    public static StandInConsole start(Path world, PrintStream out) {
        loadMods();
        StandInConsole[] console = new StandInConsole[1];
        StandInHooks.install(new NeoForgeHooks(new StandInHooks.Handler() {
            @Override
            public void show(net.minecraft.server.level.ServerPlayer player, String channel, net.minecraft.network.chat.Component text) {
                console[0].show(player, channel, text);
            }
        }));
        console[0] = new StandInConsole(new MinecraftServer(world), out, PayloadRegistrar::receive);
        return console[0];
    }

    /** What FML does on a dedicated server (unless the client start loaded the mods first): each @Mod class built with its own mod bus, the game-bus subscribers registered, then the mod-bus events. */
    public static void loadMods() {
        loadMods(Dist.DEDICATED_SERVER);
    }

    /** Loads the mods for the dist (once per JVM; the first start's dist holds); returns the mod buses. */
    public static synchronized List<IEventBus> loadMods(Dist dist) {
        if (loaded) return MOD_BUSES;
        loaded = true;
        // The bus logs through log4j-api, which has no implementation here: its simple logger, without the warning.
        if (System.getProperty("log4j2.loggerContextFactory") == null) System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        FMLEnvironment.dist = dist;
        Bootstrap.bootStrap();
        ClassLoader loader = NeoForgeServerMain.class.getClassLoader();
        List<IEventBus> modBuses = MOD_BUSES;
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    boolean inMods = false;
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                        // A modId counts only when it is written on one line inside a [[mods]]
                        // table; FML parses the whole TOML file.
                        if (line.strip().startsWith("[")) inMods = line.strip().equals("[[mods]]");
                        Matcher m = MOD_ID.matcher(line.strip());
                        if (inMods && m.matches()) ModList.get().add(m.group(1));
                    }
                }
            }
            List<Class<?>> annotated = new ArrayList<>();
            for (URL root : Collections.list(loader.getResources(""))) {
                if (root.getProtocol().equals("file")) scan(Path.of(root.toURI()), loader, annotated);
            }
            for (Class<?> type : annotated) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod == null || !ModList.get().isLoaded(mod.value())) continue;
                IEventBus modBus = BusBuilder.builder().build();
                modBuses.add(modBus);
                construct(type, modBus);
            }
            for (Class<?> type : annotated) {
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                // A subscriber left with the default empty modid is never registered here, since
                // no mod has that id. FML takes the id of the mod that owns the class.
                if (subscriber != null && ModList.get().isLoaded(subscriber.modid()) && List.of(subscriber.value()).contains(FMLEnvironment.getDist())) {
                    NeoForge.EVENT_BUS.register(type);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not read the mods", e);
        }
        // Only these four registries get a RegisterEvent; FML posts one for every registry.
        List<MappedRegistry<?>> registries = List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.CREATIVE_MODE_TAB, NeoForgeRegistries.INGREDIENT_TYPES);
        for (MappedRegistry<?> registry : registries) {
            for (IEventBus bus : modBuses) bus.post(new RegisterEvent(registry));
            registry.freeze();
        }
        for (IEventBus bus : modBuses) bus.post(new RegisterPayloadHandlersEvent());
        return modBuses;
    }

    private static void construct(Class<?> type, IEventBus modBus) {
        try {
            try {
                type.getDeclaredConstructor(IEventBus.class).newInstance(modBus);
            } catch (NoSuchMethodException e) {
                type.getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct the mod " + type.getName(), e.getCause() != null ? e.getCause() : e);
        }
    }

    /** Classes under a class-path folder whose bytes name @Mod or @EventBusSubscriber, skipping the stand-in itself. */
    private static void scan(Path root, ClassLoader loader, List<Class<?>> out) throws IOException {
        if (!Files.isDirectory(root)) return;
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                name = name.substring(0, name.length() - ".class".length());
                // Classes in packages starting with net. or com.mojang. are skipped, so a mod
                // class there is never found.
                if (name.startsWith("net.") || name.startsWith("com.mojang.")) continue;
                String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                if (!bytes.contains(MOD) && !bytes.contains(SUBSCRIBER)) continue;
                try {
                    Class<?> type = Class.forName(name, false, loader);
                    if (type.isAnnotationPresent(Mod.class) || type.isAnnotationPresent(EventBusSubscriber.class)) out.add(type);
                } catch (ClassNotFoundException | LinkageError e) {
                    // a class that cannot load here (another side's) is no mod class
                }
            }
        }
    }

    private NeoForgeServerMain() {
    }
}
