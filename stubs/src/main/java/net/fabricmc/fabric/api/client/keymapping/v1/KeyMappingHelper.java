// Stand-in for Fabric API's KeyMappingHelper: only what evvaza calls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    /** Stand-in only: the mappings mods registered, in order. */
    public static final List<KeyMapping> REGISTERED = new ArrayList<>();

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        // A repeat is ignored; Fabric API throws.
        if (!REGISTERED.contains(mapping)) REGISTERED.add(mapping);
        return mapping;
    }

    private KeyMappingHelper() {
    }
}
