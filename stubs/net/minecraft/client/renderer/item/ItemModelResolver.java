// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemModelResolver: only the members PackEngine calls.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Finds a stack's baked item model (by item id) and lets it fill the render state. */
public class ItemModelResolver {
    private final Map<Identifier, ItemModel> models = new HashMap<>();

    /** Host: the baked model for an item id, as the model manager would hold it after a reload. */
    public void register(Identifier itemId, ItemModel model) {
        models.put(itemId, model);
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
        ItemModel model = models.get(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        if (model != null) {
            model.update(output, stack, this, displayContext,
                    level instanceof ClientLevel clientLevel ? clientLevel : null, owner, seed);
        }
    }
}
