// Stand-in for Minecraft's ModelTemplates: only what evvaza calls.
package net.minecraft.client.data.models.model;

import net.minecraft.resources.Identifier;

public final class ModelTemplates {
    public static final ModelTemplate FLAT_ITEM = item("generated");
    public static final ModelTemplate FLAT_HANDHELD_ITEM = item("handheld");
    public static final ModelTemplate BOW = item("bow");
    public static final ModelTemplate CROSSBOW = item("crossbow");

    /**
     * These templates require no texture slots, unlike Minecraft's, which require layer0.
     */
    private static ModelTemplate item(String parent) {
        return new ModelTemplate(Identifier.withDefaultNamespace("item/" + parent));
    }

    private ModelTemplates() {
    }
}
