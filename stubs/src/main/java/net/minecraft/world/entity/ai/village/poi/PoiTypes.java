// Stand-in for Minecraft's PoiTypes: only what evvaza calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The vanilla points of interest the game uses: a village's meeting point is its bell; a job site is named after its profession. */
public final class PoiTypes {
    public static final ResourceKey<PoiType> MEETING = register("meeting", new PoiType(state -> state.is(Blocks.BELL), 32, 6));
    public static final ResourceKey<PoiType> LIBRARIAN = register("librarian", new PoiType(state -> state.is(Blocks.LECTERN), 1, 1));

    private static ResourceKey<PoiType> register(String name, PoiType type) {
        ResourceKey<PoiType> key = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, Identifier.withDefaultNamespace(name));
        BuiltInRegistries.POINT_OF_INTEREST_TYPE.register(key, type);
        return key;
    }

    /** The point of interest a block state is, if any; the level calls this when a block changes. */
    public static Optional<Holder<PoiType>> forState(BlockState state) {
        return BuiltInRegistries.POINT_OF_INTEREST_TYPE.listElements().filter(h -> h.value().is(state)).findFirst().map(h -> (Holder<PoiType>) h);
    }

    private PoiTypes() {
    }
}
