// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterItemModelsEvent: posted on the mod bus;
// keeps the item model type ids and their codecs so the host can read them back.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.MapCodec;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterItemModelsEvent extends Event implements IModBusEvent {
    private final Map<Identifier, MapCodec<? extends ItemModel.Unbaked>> models = new LinkedHashMap<>();

    public RegisterItemModelsEvent() {
    }

    public void register(Identifier id, MapCodec<? extends ItemModel.Unbaked> codec) {
        models.put(id, codec);
    }

    /** Host side: the registered model types, in order. */
    public Map<Identifier, MapCodec<? extends ItemModel.Unbaked>> getModels() {
        return new LinkedHashMap<>(models);
    }
}
