// Stand-in for Minecraft's Bootstrap: only what evvaza calls.
package net.minecraft.server;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/** Fills the built-in registries with the vanilla values before any mod registers its own. */
public final class Bootstrap {
    private static boolean done;

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        // This only forces these holder classes to initialize, unlike Minecraft's bootstrap, which
        // also sets up and freezes the built-in registries.
        for (Class<?> holder : new Class<?>[]{Fluids.class, Blocks.class, Items.class, MobEffects.class, Potions.class, EntityTypes.class,
                PoiTypes.class, VillagerType.class, VillagerProfession.class}) {
            try {
                Class.forName(holder.getName(), true, holder.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private Bootstrap() {
    }
}
