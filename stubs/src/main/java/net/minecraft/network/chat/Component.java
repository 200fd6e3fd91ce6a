// Stand-in for Minecraft's Component: only what evvaza calls.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;

/** Text made of a literal or a translation key (with arguments and a fallback), a style and siblings. */
public class Component {
    private static final String[] NAMESPACES = {"minecraft", "evvaza"};
    private static Map<String, String> language;
    private static String languageCode = "en_us";

    private final String literal;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private Component(String literal, String key, String fallback, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public static Component literal(String text) { return new Component(text, null, null, new Object[0]); }

    public static Component empty() { return literal(""); }

    public static Component translatable(String key, Object... args) { return new Component(null, key, null, args); }

    public static Component translatableWithFallback(String key, String fallback, Object... args) { return new Component(null, key, fallback, args); }

    public Component copy() {
        Component copy = new Component(literal, key, fallback, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    public Component withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) style = style.applyFormat(format);
        return this;
    }

    public Component withStyle(Style newStyle) {
        style = newStyle;
        return this;
    }

    public Component withColor(int rgb) {
        style = style.withColor(rgb);
        return this;
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Component append(String text) { return append(literal(text)); }

    public Style getStyle() { return style; }

    public String getKey() { return key; }

    public List<Component> getSiblings() { return siblings; }

    /** The text a player would read, with translation keys resolved from the language files. */
    public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : resolve());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    private String resolve() {
        String pattern = language().getOrDefault(key, fallback != null ? fallback : key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        try {
            return String.format(pattern, shown);
        } catch (RuntimeException e) {
            return pattern;
        }
    }

    /** Selects the language file that later getString calls read (e.g. "es_es"). */
    public static synchronized void setLanguage(String code) {
        languageCode = code;
        language = null;
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            for (String code : new String[]{"en_us", languageCode}) {
                for (String namespace : NAMESPACES) {
                    try (InputStream in = Component.class.getResourceAsStream("/assets/" + namespace + "/lang/" + code + ".json")) {
                        if (in == null) continue;
                        JsonObject object = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        object.entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
                    } catch (java.io.IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return language;
    }

    /**
     * Component defines no equals here, so two components with the same text compare by identity;
     * Minecraft's MutableComponent compares contents, style and siblings.
     */
    @Override
    public String toString() { return getString(); }
}
