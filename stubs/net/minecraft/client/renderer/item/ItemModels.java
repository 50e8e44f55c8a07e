// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemModels: only the members PackEngine calls.
package net.minecraft.client.renderer.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

/** The item model types: the codec each "type" id in an item definition file decodes with. */
public final class ItemModels {
    public static final ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends ItemModel.Unbaked>> ID_MAPPER =
            new ExtraCodecs.LateBoundIdMapper<>();

    /** An item model: the codec registered for its "type" reads the rest of the object. */
    public static final Codec<ItemModel.Unbaked> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<ItemModel.Unbaked> parse(DynamicOps<T> ops, T input) {
            DataResult<Map<String, T>> map = ops.getMapValues(input);
            if (map.isError()) return DataResult.error(() -> map.error().get().message());
            T type = map.getOrThrow().get("type");
            String id = type == null ? null : ops.getStringValue(type).result().orElse(null);
            MapCodec<? extends ItemModel.Unbaked> codec = id == null ? null : ID_MAPPER.getValue(Identifier.parse(id));
            // Unlike Minecraft, which also registers types such as composite, condition,
            // range_dispatch and special, only "model" and "select" are registered here, so any
            // other type ends in this error.
            if (codec == null) return DataResult.error(() -> "Unknown item model type: " + id);
            return codec.decode(ops, map.getOrThrow()).map(model -> model);
        }
    };

    static {
        // The vanilla types the mod's item files name.
        ID_MAPPER.put(Identifier.withDefaultNamespace("model"), BlockModelWrapper.Unbaked.MAP_CODEC)
                .put(Identifier.withDefaultNamespace("select"), SelectItemModel.Unbaked.MAP_CODEC);
    }

    private ItemModels() {
    }
}
