// Stand-in for Minecraft's MemoryModuleType: only what evvaza calls.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.GlobalPos;

/** A kind of memory a brain can hold. */
public class MemoryModuleType<U> {
    public static final MemoryModuleType<GlobalPos> JOB_SITE = new MemoryModuleType<>("job_site");
    public static final MemoryModuleType<GlobalPos> POTENTIAL_JOB_SITE = new MemoryModuleType<>("potential_job_site");

    private final String name;

    private MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return "minecraft:" + name; }
}
