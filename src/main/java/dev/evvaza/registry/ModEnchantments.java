package dev.evvaza.registry;

import dev.evvaza.Evvaza;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/** Look up Evvaza's data-driven enchantments by id - read a stack's
 *  level, or synthesize an enchanted stack or book. */
public final class ModEnchantments {
    private ModEnchantments() {}

    /** Level of {@code enchantmentId} on {@code stack} - checks the
     *  StoredEnchantments component first, then the regular
     *  Enchantments. 0 if it has none or the enchantment isn't registered. */
    public static int level(ServerLevel level, ItemStack stack, String enchantmentId) {
        // Ids are resolved under the Evvaza namespace, so pass only the path, e.g. "frost" rather
        // than a full namespaced id.
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, Evvaza.id(enchantmentId));
        // lookupOrThrow only fails if the enchantment registry itself is absent; a missing entry
        // yields null instead.
        Holder<Enchantment> enchantment = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .get(key)
                .orElse(null);
        if (enchantment == null) return 0;
        // A positive stored level wins; otherwise fall back to the
        // regular Enchantments component.
        ItemEnchantments stored = stack.get(DataComponents.STORED_ENCHANTMENTS);
        if (stored != null) {
            int lvl = stored.getLevel(enchantment);
            if (lvl > 0) return lvl;
        }
        return EnchantmentHelper.getItemEnchantmentLevel(enchantment, stack);
    }

    /**
     * Mutates and returns the same stack; an unregistered id leaves it unchanged. The level is set
     * as given, with no clamping to the enchantment's maximum.
     */
    public static ItemStack enchant(ServerLevel level, ItemStack stack, String enchantmentId, int enchantmentLevel) {
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, Evvaza.id(enchantmentId));
        Holder<Enchantment> enchantment = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .get(key)
                .orElse(null);
        if (enchantment != null) {
            // set replaces any existing level of this enchantment rather than adding to it.
            EnchantmentHelper.updateEnchantments(stack, mutable -> mutable.set(enchantment, enchantmentLevel));
        }
        return stack;
    }

    /**
     * Builds a book carrying one stored enchantment at the given level.
     */
    public static ItemStack enchantedBook(ServerLevel level, String enchantmentId, int enchantmentLevel) {
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, Evvaza.id(enchantmentId));
        Holder<Enchantment> enchantment = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .get(key)
                .orElse(null);
        if (enchantment != null) {
            return EnchantmentHelper.createBook(new EnchantmentInstance(enchantment, enchantmentLevel));
        }
        // An unregistered id yields a plain unenchanted book rather than null.
        return new ItemStack(Items.BOOK);
    }
}
