// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemModels: only the members PackEngine calls.
package net.minecraft.client.renderer.item;

import com.mojang.serialization.MapCodec;

import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

/** The item model types: the codec each "type" id in an item definition file decodes with. */
public final class ItemModels {
    public static final ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends ItemModel.Unbaked>> ID_MAPPER =
            new ExtraCodecs.LateBoundIdMapper<>();

    private ItemModels() {
    }
}
