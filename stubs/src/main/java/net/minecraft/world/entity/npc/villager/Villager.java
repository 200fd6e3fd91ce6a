// Stand-in for Minecraft's Villager: only what evvaza calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A villager: data (type, profession, level), job-site memories, trading; stops trading once it has no profession.
 * A grown villager without a profession claims a free job site within 48 blocks and takes its profession.
 */
public class Villager extends AbstractVillager {
    private VillagerData villagerData;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        setBaseStats(20.0, 0.0);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.5);
        villagerData = new VillagerData(BuiltInRegistries.VILLAGER_TYPE.get(VillagerType.PLAINS).orElseThrow(),
                BuiltInRegistries.VILLAGER_PROFESSION.get(VillagerProfession.NONE).orElseThrow(), 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Brain<Villager> getBrain() { return (Brain<Villager>) super.getBrain(); }

    public VillagerData getVillagerData() { return villagerData; }

    public void setVillagerData(VillagerData data) { this.villagerData = data; }

    /** Forgets the remembered point of interest and frees it in its level's POI manager. */
    public void releasePoi(MemoryModuleType<GlobalPos> type) {
        if (level() instanceof ServerLevel level) {
            getBrain().getMemory(type).ifPresent(pos -> {
                ServerLevel poiLevel = level.getServer().getLevel(pos.dimension());
                if (poiLevel != null) poiLevel.getPoiManager().release(pos.pos());
            });
        }
        getBrain().eraseMemory(type);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        // A grown villager without a profession takes a job site at once in this stub, picked by
        // matching the point-of-interest name to a profession name. In Minecraft the brain's
        // behaviours claim the site, and the profession comes only once the villager reaches it.
        if (getVillagerData().profession().is(VillagerProfession.NONE) && !isBaby()) takeJobSite(level);
        if (getVillagerData().profession().is(VillagerProfession.NONE) && isTrading()) this.stopTrading();
        super.customServerAiStep(level);
    }

    /** Claims the nearest free job site (a point of interest named after a profession) and takes that profession. */
    private void takeJobSite(ServerLevel level) {
        PoiManager pois = level.getPoiManager();
        pois.findClosest(type -> BuiltInRegistries.VILLAGER_PROFESSION.get(Identifier.parse(type.getRegisteredName())).isPresent(),
                blockPosition(), 48, PoiManager.Occupancy.HAS_SPACE).filter(pois::take).ifPresent(pos -> {
            getBrain().setMemory(MemoryModuleType.JOB_SITE, GlobalPos.of(level.dimension(), pos));
            Identifier profession = Identifier.parse(pois.getType(pos).orElseThrow().getRegisteredName());
            setVillagerData(getVillagerData().withProfession(BuiltInRegistries.VILLAGER_PROFESSION.get(profession).orElseThrow()));
        });
    }

    @Override
    protected void stopTrading() { super.stopTrading(); }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (isBaby() || isTrading()) return InteractionResult.PASS;
        // With no offers this stub passes the interaction on. Minecraft's villager instead shakes
        // its head and reports the interaction as handled.
        if (getOffers().isEmpty()) return InteractionResult.PASS;
        openTradingScreen(player, getDisplayName(), getVillagerData().level());
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // This stub writes type, profession and level as three separate keys. Minecraft stores
        // them together as one VillagerData entry through its codec.
        output.putString("VillagerType", villagerData.type().getRegisteredName());
        output.putString("Profession", villagerData.profession().getRegisteredName());
        output.putInt("VillagerLevel", villagerData.level());
        output.putInt("Age", getAge());
        if (offers != null) output.store("Offers", MerchantOffers.CODEC, offers);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        Holder<VillagerType> type = input.getString("VillagerType").flatMap(id -> BuiltInRegistries.VILLAGER_TYPE.get(Identifier.parse(id)))
                .<Holder<VillagerType>>map(h -> h).orElse(villagerData.type());
        Holder<VillagerProfession> profession = input.getString("Profession").flatMap(id -> BuiltInRegistries.VILLAGER_PROFESSION.get(Identifier.parse(id)))
                .<Holder<VillagerProfession>>map(h -> h).orElse(villagerData.profession());
        villagerData = new VillagerData(type, profession, input.getIntOr("VillagerLevel", 1));
        setAge(input.getIntOr("Age", 0));
        input.read("Offers", MerchantOffers.CODEC).ifPresent(this::overrideOffers);
    }
}
