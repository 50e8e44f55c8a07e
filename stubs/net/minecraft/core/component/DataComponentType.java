// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType: the key of one item component.
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class DataComponentType<T> {
    public DataComponentType() {
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
        return id == null ? "[unregistered component]" : id.toString();
    }
}
