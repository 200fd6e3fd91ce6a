/*
 * Holds the mod's namespace and shared logger, and runs common setup by registering blocks, then
 * items, then logging that setup finished.
 */
package dev.evvaza;

import dev.evvaza.registry.ModBlocks;
import dev.evvaza.registry.ModItems;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Evvaza {
    public static final String MOD_ID = "evvaza";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Builds an identifier in this mod's namespace, e.g. id("claims") gives evvaza:claims.
     */
    public static Identifier id(String path) {
        // Each call builds a new identifier; the path is passed through as given.
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    public static void init() {
        ModBlocks.register();
        ModItems.register();
        LOGGER.info("Evvaza common initialized");
    }

    private Evvaza() {
    }
}
