// Stand-in host: the Mixin service that finds evvaza's mixin configs and feeds Mixin the game's classes.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.util.ReEntranceLock;

/**
 * The Mixin service of the stand-in host (found by Mixin through META-INF/services). On the first game
 * class it boots Mixin, adds the configs named by every fabric.mod.json and META-INF/neoforge.mods.toml
 * on the class path, enters the DEFAULT phase and creates the transformer. The side comes from
 * {@code -Devvaza.side=client|server} (default server). Mixin's info messages show with
 * {@code -Devvaza.mixin.verbose=true}; warnings and errors always go to standard error.
 */
public class MixinHostService implements IMixinService, IClassProvider, IClassBytecodeProvider, IClassTracker {
    static final String SYNTHETIC = "org.spongepowered.asm.synthetic.";
    private static final Pattern TOML_CONFIG = Pattern.compile("config\\s*=\\s*\"([^\"]+)\".*");
    private static final Set<String> invalid = ConcurrentHashMap.newKeySet();
    private static volatile MixinClassLoader host;
    private static volatile IMixinTransformerFactory factory;
    private static volatile IMixinTransformer transformer;
    private static boolean starting;

    private final ReEntranceLock lock = new ReEntranceLock(1);

    // --- used by MixinClassLoader ---

    static byte[] transform(MixinClassLoader loader, String name, byte[] bytes) {
        IMixinTransformer t = transformer;
        if (t == null && (t = start(loader)) == null) {
            System.err.println("[mixin] " + name + " loaded untransformed while Mixin starts");
            return bytes;
        }
        if (bytes == null) return t.generateClass(org.spongepowered.asm.mixin.MixinEnvironment.getCurrentEnvironment(), name);
        return t.transformClassBytes(name, name, bytes);
    }

    static boolean isInvalid(String name) {
        return invalid.contains(name);
    }

    private static synchronized IMixinTransformer start(MixinClassLoader loader) {
        if (transformer != null) return transformer;
        if (starting) return null; // re-entered on this thread while Mixin boots
        starting = true;
        try {
            host = loader;
            // Named outright, so the jar's own services (LaunchWrapper, ModLauncher) are never tried first.
            if (System.getProperty("mixin.service") == null) System.setProperty("mixin.service", MixinHostService.class.getName());
            MixinBootstrap.init();
            for (String config : findConfigs(resources())) Mixins.addConfiguration(config);
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            transformer = factory.createTransformer();
            return transformer;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("could not start Mixin", e);
        } finally {
            starting = false;
        }
    }

    private static ClassLoader resources() {
        MixinClassLoader h = host;
        return h != null ? h.getParent() : MixinHostService.class.getClassLoader();
    }

    private static String side() {
        return "client".equalsIgnoreCase(System.getProperty("evvaza.side", "server")) ? "CLIENT" : "SERVER";
    }

    /** The mixin configs of fabric.mod.json ("mixins": names or {config, environment}) and neoforge.mods.toml ([[mixins]] config). */
    static Collection<String> findConfigs(ClassLoader cl) {
        Set<String> configs = new java.util.LinkedHashSet<>();
        String side = side().toLowerCase(Locale.ROOT);
        try {
            for (URL url : Collections.list(cl.getResources("fabric.mod.json"))) {
                JsonObject mod = JsonParser.parseString(read(url)).getAsJsonObject();
                if (!mod.has("mixins")) continue;
                for (JsonElement e : mod.getAsJsonArray("mixins")) {
                    if (e.isJsonPrimitive()) {
                        configs.add(e.getAsString());
                    } else {
                        JsonObject o = e.getAsJsonObject();
                        String env = o.has("environment") ? o.get("environment").getAsString() : "*";
                        if (env.equals("*") || env.equals(side)) configs.add(o.get("config").getAsString());
                    }
                }
            }
            // The TOML is scanned line by line, and only a config = "..." line under a [[mixins]]
            // header is picked up, unlike NeoForge, which reads the file with a full TOML parser,
            // so other TOML forms of the same entry are missed here.
            for (URL url : Collections.list(cl.getResources("META-INF/neoforge.mods.toml"))) {
                boolean inMixins = false;
                for (String line : read(url).split("\\R")) {
                    String t = line.strip();
                    if (t.startsWith("[")) {
                        inMixins = t.startsWith("[[mixins]]");
                    } else if (inMixins) {
                        Matcher m = TOML_CONFIG.matcher(t);
                        if (m.matches()) configs.add(m.group(1));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("could not read the mod descriptors", e);
        }
        return configs;
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // --- IMixinService ---

    @Override public String getName() { return "evvaza stand-in host"; }
    @Override public boolean isValid() { return true; }
    @Override public void prepare() {}
    @Override public MixinEnvironment.Phase getInitialPhase() { return MixinEnvironment.Phase.PREINIT; }
    @Override public void init() {}
    @Override public void beginPhase() {}
    @Override public void checkEnv(Object bootSource) {}
    @Override public ReEntranceLock getReEntranceLock() { return lock; }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return this; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    @Override public Collection<IContainerHandle> getMixinContainers() { return List.of(); }
    @Override public InputStream getResourceAsStream(String name) { return resources().getResourceAsStream(name); }
    @Override public String getSideName() { return side(); }
    @Override public MixinEnvironment.CompatibilityLevel getMinCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_8; }
    @Override public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_21; }
    @Override public ILogger getLogger(String name) { return new Log(name); }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory f) factory = f;
    }

    // --- IClassProvider ---

    @Override @Deprecated public URL[] getClassPath() { return new URL[0]; }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return findClass(name, true);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        MixinClassLoader h = host;
        return Class.forName(name, initialize, h != null ? h : ClassLoader.getSystemClassLoader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, MixinHostService.class.getClassLoader());
    }

    // --- IClassBytecodeProvider: always the untransformed class, read from the class path ---

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, ClassReader.EXPAND_FRAMES);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, ClassReader.EXPAND_FRAMES);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        try (InputStream in = resources().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name.replace('/', '.'));
            ClassNode node = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(node, readerFlags);
            return node;
        }
    }

    // --- IClassTracker ---

    @Override public void registerInvalidClass(String name) { invalid.add(name.replace('/', '.')); }
    @Override public String getClassRestrictions(String name) { return ""; }

    @Override
    public boolean isClassLoaded(String name) {
        MixinClassLoader h = host;
        return h != null && h.isClassLoaded(name.replace('/', '.'));
    }

    /** Mixin's log: warnings and errors to standard error; info too with -Devvaza.mixin.verbose=true. */
    static final class Log extends LoggerAdapterAbstract {
        Log(String id) { super(id); }

        private static boolean shown(Level level) {
            return level.compareTo(Boolean.getBoolean("evvaza.mixin.verbose") ? Level.INFO : Level.WARN) <= 0;
        }

        @Override public String getType() { return "stand-in"; }
        @Override public void catching(Level level, Throwable t) { log(level, "Catching", t); }
        @Override public <T extends Throwable> T throwing(T t) { log(Level.DEBUG, "Throwing", t); return t; }

        @Override
        public void log(Level level, String message, Object... params) {
            if (!shown(level)) return;
            FormattedMessage m = new FormattedMessage(message, params);
            System.err.println("[" + getId() + "/" + level + "] " + m.getMessage());
            if (m.hasThrowable()) m.getThrowable().printStackTrace();
        }

        @Override
        public void log(Level level, String message, Throwable t) {
            if (!shown(level)) return;
            System.err.println("[" + getId() + "/" + level + "] " + message);
            if (t != null) t.printStackTrace();
        }
    }
}
