// Stand-in for Minecraft's MerchantOffer: only what evvaza calls.
package net.minecraft.world.item.trading;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;

/** One trade: one or two costs, a result, uses left, the experience it gives and its price multiplier. */
public class MerchantOffer {
    public static final Codec<MerchantOffer> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(MerchantOffer offer, DynamicOps<T> ops, T prefix) {
            Map<T, T> out = new LinkedHashMap<>();
            out.put(ops.createString("buy"), ItemCost.CODEC.encodeStart(ops, offer.costA).getOrThrow());
            offer.costB.ifPresent(cost -> out.put(ops.createString("buyB"), ItemCost.CODEC.encodeStart(ops, cost).getOrThrow()));
            out.put(ops.createString("sell"), ItemStack.CODEC.encodeStart(ops, offer.result).getOrThrow());
            out.put(ops.createString("uses"), ops.createInt(offer.uses));
            out.put(ops.createString("maxUses"), ops.createInt(offer.maxUses));
            out.put(ops.createString("xp"), ops.createInt(offer.xp));
            out.put(ops.createString("priceMultiplier"), ops.createNumeric(offer.priceMultiplier));
            return DataResult.success(ops.createMap(out));
        }

        @Override
        public <T> DataResult<Pair<MerchantOffer, T>> decode(DynamicOps<T> ops, T input) {
            // Every field except buyB is required here, and a missing one throws. The game's codec
            // falls back to defaults for uses, maxUses, xp and priceMultiplier, and it also
            // handles rewardExp, specialPrice and demand, which are neither read nor written here.
            return ops.getMap(input).map(map -> {
                T costB = map.get("buyB");
                MerchantOffer offer = new MerchantOffer(ItemCost.CODEC.parse(ops, map.get("buy")).getOrThrow(),
                        costB == null ? Optional.empty() : Optional.of(ItemCost.CODEC.parse(ops, costB).getOrThrow()),
                        ItemStack.CODEC.parse(ops, map.get("sell")).getOrThrow(), number(ops, map.get("maxUses")).intValue(),
                        number(ops, map.get("xp")).intValue(), number(ops, map.get("priceMultiplier")).floatValue());
                offer.uses = number(ops, map.get("uses")).intValue();
                return Pair.of(offer, input);
            });
        }

        private static <T> Number number(DynamicOps<T> ops, T value) { return ops.getNumberValue(value).getOrThrow(); }
    };

    private final ItemCost costA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;
    private int uses;

    public MerchantOffer(ItemCost costA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(costA, Optional.empty(), result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemCost costA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.costA = costA;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public ItemCost getItemCostA() { return costA; }

    public Optional<ItemCost> getItemCostB() { return costB; }

    public ItemStack getResult() { return result; }

    public int getXp() { return xp; }

    public boolean isOutOfStock() { return uses >= maxUses; }

    /** Whether the two offered stacks pay for the trade. */
    public boolean satisfiedBy(ItemStack a, ItemStack b) {
        return pays(costA, a) && costB.map(cost -> pays(cost, b)).orElse(true);
    }

    private static boolean pays(ItemCost cost, ItemStack stack) { return cost.test(stack) && stack.getCount() >= cost.count(); }

    /** Takes the price from the offered stacks, counts a use and returns a copy of the result; empty when not paid. */
    public ItemStack take(ItemStack a, ItemStack b) {
        // The game's take returns a boolean, skips the stock check and leaves uses alone; uses are
        // counted separately by increment. This stub refuses an out-of-stock offer and counts the
        // use itself.
        if (isOutOfStock() || !satisfiedBy(a, b)) return ItemStack.EMPTY;
        // The unadjusted cost count is taken and priceMultiplier is never applied. The game
        // adjusts the first cost for demand and special price.
        a.shrink(costA.count());
        costB.ifPresent(cost -> b.shrink(cost.count()));
        uses++;
        return result.copy();
    }
}
