// Stand-in for Minecraft's MerchantOffers: only what evvaza calls.
package net.minecraft.world.item.trading;

import com.mojang.serialization.Codec;

import java.util.ArrayList;

/** The offers of a merchant, in order. */
public class MerchantOffers extends ArrayList<MerchantOffer> {
    public static final Codec<MerchantOffers> CODEC = MerchantOffer.CODEC.listOf().xmap(list -> {
        MerchantOffers offers = new MerchantOffers();
        offers.addAll(list);
        return offers;
    }, offers -> offers);
}
