// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeMap: an entity's
// attribute instances, made on first use from the attribute's default value.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        // Any attribute gets an instance here on first use; in Minecraft an attribute the entity's
        // supplier lacks gives null.
        return attributes.computeIfAbsent(attribute.value(), a -> new AttributeInstance(attribute));
    }

    public double getValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getBaseValue();
    }

    public boolean hasModifier(Holder<Attribute> attribute, net.minecraft.resources.Identifier id) {
        AttributeInstance instance = attributes.get(attribute.value());
        return instance != null && instance.getModifier(id) != null;
    }

    public Collection<AttributeInstance> getAttributes() {
        return Collections.unmodifiableCollection(attributes.values());
    }
}
