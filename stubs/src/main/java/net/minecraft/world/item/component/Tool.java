// Stand-in for Minecraft's Tool: only what evvaza calls.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Mining rules of a tool: per block tag a speed and whether it drops loot, a default speed and wear per block. */
public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock, boolean canDestroyBlocksInCreative) {
    /** A tool that mines the minecraft:mineable/&lt;kind&gt; blocks at the given speed and gets their drops. */
    public static Tool mineable(String kind, float speed) {
        TagKey<Block> blocks = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("mineable/" + kind));
        return new Tool(List.of(new Rule(blocks, Optional.of(speed), Optional.of(true))), 1.0F, 1, true);
    }

    /** The speed of the first rule whose blocks include the state, else the default speed. */
    public float getMiningSpeed(BlockState state) {
        for (Rule rule : rules) if (rule.speed().isPresent() && state.is(rule.blocks())) return rule.speed().get();
        return defaultMiningSpeed;
    }

    /** Whether the first rule that decides about the state says it drops its loot. */
    public boolean isCorrectForDrops(BlockState state) {
        for (Rule rule : rules) if (rule.correctForDrops().isPresent() && state.is(rule.blocks())) return rule.correctForDrops().get();
        return false;
    }

    public record Rule(TagKey<Block> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
    }
}
