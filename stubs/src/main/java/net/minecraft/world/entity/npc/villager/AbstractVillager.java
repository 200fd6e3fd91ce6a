// Stand-in for Minecraft's AbstractVillager: only what evvaza calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.StandInHooks;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/** A trader: its offers and the player trading with it. */
public abstract class AbstractVillager extends PathfinderMob {
    protected MerchantOffers offers;
    private Player tradingPlayer;
    private int age;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    public MerchantOffers getOffers() {
        if (offers == null) {
            offers = new MerchantOffers();
            updateTrades();
        }
        return offers;
    }

    public void overrideOffers(MerchantOffers offers) { this.offers = offers; }

    /** Fills the offers of a new trader; vanilla trade tables are not part of the stand-in. */
    protected void updateTrades() {
    }

    public void setTradingPlayer(Player player) { this.tradingPlayer = player; }

    public Player getTradingPlayer() { return tradingPlayer; }

    public boolean isTrading() { return tradingPlayer != null; }

    /** Starts trading with the player and shows the offers under the title. */
    public void openTradingScreen(Player player, Component title, int level) {
        setTradingPlayer(player);
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        // Vanilla opens a merchant menu and sends the offers; here they are only shown as text
        // lines such as "0: 12 Paper -> 1 Emerald", and the level argument is ignored.
        StandInHooks.show(serverPlayer, "screen", title);
        int index = 0;
        for (MerchantOffer offer : getOffers()) {
            String costs = offer.getItemCostA().count() + " " + offer.getItemCostA().itemStack().getHoverName().getString()
                    + offer.getItemCostB().map(b -> " + " + b.count() + " " + b.itemStack().getHoverName().getString()).orElse("");
            StandInHooks.show(serverPlayer, "screen", Component.literal(index++ + ": " + costs + " -> " + offer.getResult().getCount() + " "
                    + offer.getResult().getHoverName().getString() + (offer.isOutOfStock() ? " (out of stock)" : "")));
        }
    }

    protected void stopTrading() { setTradingPlayer(null); }

    public int getAge() { return age; }

    public void setAge(int age) { this.age = age; }

    @Override
    public boolean isBaby() { return age < 0; }
}
