// Stand-in for Minecraft's Potions: only what evvaza calls.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The vanilla potions the coating rules know, registered under minecraft:&lt;id&gt;. */
public final class Potions {
    public static final Holder<Potion> POISON = register("poison");
    public static final Holder<Potion> STRONG_POISON = register("strong_poison");
    public static final Holder<Potion> SLOWNESS = register("slowness");
    public static final Holder<Potion> WEAKNESS = register("weakness");
    public static final Holder<Potion> HARMING = register("harming");
    public static final Holder<Potion> STRONG_HARMING = register("strong_harming");
    public static final Holder<Potion> STRENGTH = register("strength");
    public static final Holder<Potion> FIRE_RESISTANCE = register("fire_resistance");
    public static final Holder<Potion> HEALING = register("healing");
    public static final Holder<Potion> REGENERATION = register("regeneration");
    public static final Holder<Potion> SWIFTNESS = register("swiftness");
    public static final Holder<Potion> TURTLE_MASTER = register("turtle_master");

    private Potions() {
    }

    /**
     * Unlike the game's potions, these carry no effects, and each one is named by its own id; in
     * the game, strong and long forms share their base potion's name.
     */
    private static Holder<Potion> register(String name) {
        Potion potion = Registry.register(BuiltInRegistries.POTION, Identifier.withDefaultNamespace(name), new Potion(name));
        return BuiltInRegistries.POTION.holderOrThrow(potion);
    }
}
