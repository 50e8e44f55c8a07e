// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemModelResolver: only the members PackEngine calls.
package net.minecraft.client.renderer.item;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/** Finds a stack's baked item model (by item id) and lets it fill the render state. */
public class ItemModelResolver {
    private final Map<Identifier, ItemModel> models = new HashMap<>();

    /**
     * The model manager's part of a resource reload: every {@code <ns>:items/<path>.json} the packs
     * serve has its "model" decoded through the registered types ({@link ItemModels#CODEC}) and baked
     * as the model of item {@code <ns>:<path>}. A file that does not read or decode leaves its item
     * without a model.
     */
    public void reload(ResourceManager resources) {
        models.clear();
        ItemModel.BakingContext context = new ItemModel.BakingContext(resources);
        resources.listResources("items", file -> file.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            Identifier item = file.withPath(path.substring("items/".length(), path.length() - ".json".length()));
            try (Reader reader = resource.openAsReader()) {
                models.put(item, ItemModels.CODEC.parse(JsonOps.INSTANCE,
                        JsonParser.parseReader(reader).getAsJsonObject().get("model")).getOrThrow()
                        .bake(context, new Matrix4f()));
            } catch (IOException | RuntimeException e) {
                System.err.println("Failed to load item definition " + file + ": " + e.getMessage());
            }
        });
    }

    @Nullable
    public ItemModel model(Identifier itemId) {
        return models.get(itemId);
    }

    public void updateForTopItem(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext,
                                 @Nullable Level level, @Nullable ItemOwner owner, int seed) {
        output.clear();
        if (!stack.isEmpty()) {
            output.displayContext = displayContext;
            appendItemLayers(output, stack, displayContext, level, owner, seed);
        }
    }

    public void appendItemLayers(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext,
                                 @Nullable Level level, @Nullable ItemOwner owner, int seed) {
        // Unlike Minecraft, which uses the stack's item_model component, the model is looked up by
        // the item's registry id. An id with no model adds no layers, where Minecraft shows its
        // missing item model.
        ItemModel model = models.get(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        if (model != null) {
            model.update(output, stack, this, displayContext,
                    level instanceof ClientLevel clientLevel ? clientLevel : null, owner, seed);
        }
    }
}
