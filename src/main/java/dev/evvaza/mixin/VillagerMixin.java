package dev.evvaza.mixin;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Жители с тегом {@code evvaza:mentor:*} (менторы) всегда остаются без
 * профессии: смена профессии отменяется, память о рабочем месте
 * сбрасывается, а торговля не закрывается из-за отсутствия профессии.
 */
@Mixin(Villager.class)
public abstract class VillagerMixin extends AbstractVillager {

    @Shadow public abstract net.minecraft.world.entity.npc.villager.VillagerData getVillagerData();
    @Shadow public abstract void setVillagerData(net.minecraft.world.entity.npc.villager.VillagerData data);
    @Shadow public abstract void releasePoi(net.minecraft.world.entity.ai.memory.MemoryModuleType<net.minecraft.core.GlobalPos> type);

    protected VillagerMixin(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    private boolean evvaza$isMentor() {
        for (String tag : entityTags()) {
            if (tag.startsWith("evvaza:mentor:")) return true;
        }
        return false;
    }

    /**
     * Отменяет установку ненулевой профессии ментору. Ментор остаётся NONE.
     */
    @Inject(method = "setVillagerData", at = @At("HEAD"), cancellable = true)
    private void evvaza$preventMentorProfession(net.minecraft.world.entity.npc.villager.VillagerData data, CallbackInfo ci) {
        // Only a non-NONE profession is blocked, so the tick handler's reset to NONE still goes
        // through this injection and is not cancelled.
        if (evvaza$isMentor() && !data.profession().is(VillagerProfession.NONE)) {
            // Cancelling at HEAD leaves the current data untouched, so level and type changes
            // carried in the same call are dropped too.
            ci.cancel();
            // ментор не должен держать за собой рабочее место
            this.releasePoi(net.minecraft.world.entity.ai.memory.MemoryModuleType.JOB_SITE);
            this.releasePoi(net.minecraft.world.entity.ai.memory.MemoryModuleType.POTENTIAL_JOB_SITE);
        }
    }

    /**
     * Каждый серверный AI-тик: сбрасывает у ментора память о рабочем месте и,
     * если профессия всё же появилась, возвращает NONE и очищает предложения.
     */
    @Inject(method = "customServerAiStep", at = @At("HEAD"))
    private void evvaza$mentorKeepNoProfession(ServerLevel level, CallbackInfo ci) {
        if (!evvaza$isMentor()) return;
        // Release only when a memory is present, so a mentor without a job site costs no extra
        // work each tick.
        if (this.getBrain().hasMemoryValue(net.minecraft.world.entity.ai.memory.MemoryModuleType.JOB_SITE)) {
            this.releasePoi(net.minecraft.world.entity.ai.memory.MemoryModuleType.JOB_SITE);
        }
        if (this.getBrain().hasMemoryValue(net.minecraft.world.entity.ai.memory.MemoryModuleType.POTENTIAL_JOB_SITE)) {
            this.releasePoi(net.minecraft.world.entity.ai.memory.MemoryModuleType.POTENTIAL_JOB_SITE);
        }
        // Safety net for professions that got past the HEAD cancel; the reset below passes the
        // injection because it sets NONE.
        if (!this.getVillagerData().profession().is(VillagerProfession.NONE)) {
            var noneKey = this.registryAccess().lookupOrThrow(Registries.VILLAGER_PROFESSION)
                .getOrThrow(VillagerProfession.NONE);
            this.setVillagerData(this.getVillagerData().withProfession(noneKey));
            // Offers built for the lost profession are replaced with an empty list so the mentor
            // does not keep trading them.
            this.overrideOffers(new net.minecraft.world.item.trading.MerchantOffers());
        }
    }

    /**
     * Public so code outside this class can swap the offers of a mentor.
     */
    public void overrideOffers(net.minecraft.world.item.trading.MerchantOffers offers) {
        this.offers = offers;
    }

    /**
     * Не даёт {@code customServerAiStep} закрывать торговлю у ментора,
     * несмотря на отсутствие профессии.
     */
    @org.spongepowered.asm.mixin.injection.Redirect(
        method = "customServerAiStep",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/entity/npc/villager/Villager;stopTrading()V"
        )
    )
    private void evvaza$allowMentorTradingWithoutProfession(Villager villager) {
        // Non-mentors keep the vanilla call; only mentors skip it, so their trading stays open
        // while they have no profession.
        if (!evvaza$isMentor()) {
            this.stopTrading();
        }
        // else: no-op — mentor не закрывает trading если профессии нет
    }
}
