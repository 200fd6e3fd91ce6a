// Stand-in for Minecraft's AttributeMap: only what evvaza calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

/** The attributes of one entity; an instance is made the first time an attribute is asked for. */
public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        // Creates any missing instance; Minecraft gives null instead.
        return instances.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public double getValue(Holder<Attribute> attribute) { return getInstance(attribute).getValue(); }

    public double getBaseValue(Holder<Attribute> attribute) { return getInstance(attribute).getBaseValue(); }

    public Collection<AttributeInstance> getAttributes() { return instances.values(); }
}
