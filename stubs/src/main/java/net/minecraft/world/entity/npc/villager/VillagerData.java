// Stand-in for Minecraft's VillagerData: only what evvaza calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

/** A villager's type, profession and level (1 to 5). */
public record VillagerData(Holder<VillagerType> type, Holder<VillagerProfession> profession, int level) {
    public VillagerData withType(Holder<VillagerType> type) { return new VillagerData(type, profession, level); }

    public VillagerData withType(RegistryAccess registries, ResourceKey<VillagerType> type) {
        return withType(registries.lookupOrThrow(Registries.VILLAGER_TYPE).getOrThrow(type));
    }

    public VillagerData withProfession(Holder<VillagerProfession> profession) { return new VillagerData(type, profession, level); }

    public VillagerData withProfession(RegistryAccess registries, ResourceKey<VillagerProfession> profession) {
        return withProfession(registries.lookupOrThrow(Registries.VILLAGER_PROFESSION).getOrThrow(profession));
    }

    /**
     * This stub keeps any level as given, zero or negative too. Minecraft's VillagerData raises a
     * level below 1 to 1.
     */
    public VillagerData withLevel(int level) { return new VillagerData(type, profession, level); }
}
