// Stand-in for Minecraft's net.minecraft.client.renderer.item.BlockModelWrapper: the "minecraft:model"
// item model. Only the flat generated form is built: a model whose parent is minecraft:item/generated
// shows its layer0 texture as a slab one pixel thick, as the game extrudes a sprite.
package net.minecraft.client.renderer.item;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public class BlockModelWrapper implements ItemModel {
    private static final Identifier GENERATED = Identifier.withDefaultNamespace("item/generated");

    @Nullable
    private final ModelPart geometry;
    @Nullable
    private final RenderType renderType;
    private final Matrix4fc transformation;

    BlockModelWrapper(@Nullable ModelPart geometry, @Nullable RenderType renderType, Matrix4fc transformation) {
        this.geometry = geometry;
        this.renderType = renderType;
        this.transformation = new Matrix4f(transformation);
    }

    @Override
    public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver,
                       ItemDisplayContext displayContext, @Nullable ClientLevel level, @Nullable ItemOwner owner,
                       int seed) {
        output.appendModelIdentityElement(this);
        ItemStackRenderState.LayerRenderState layer = output.newLayer();
        layer.setLocalTransform(transformation);
        // gui_light "front": a flat icon is lit from the front, not as a block.
        layer.setUsesBlockLight(false);
        if (geometry != null) layer.setupModelPart(geometry, renderType);
    }

    /** The "model" field: the id of a model file under models/. */
    public record Unbaked(Identifier model) implements ItemModel.Unbaked {
        public static final MapCodec<Unbaked> MAP_CODEC = new MapCodec<>() {
            @Override
            public <T> DataResult<Unbaked> decode(DynamicOps<T> ops, Map<String, T> input) {
                T model = input.get("model");
                // Unlike Minecraft, this decoder reads only "model" and ignores any "tints" list.
                if (model == null) return DataResult.error(() -> "Missing model");
                return ops.getStringValue(model).map(id -> new Unbaked(Identifier.parse(id)));
            }
        };

        @Override
        public void resolveDependencies(ResolvableModel.Resolver resolver) {
            resolver.markDependency(model);
        }

        /** Reads the model file; a generated item model gets its layer0 slab, anything else no geometry. */
        @Override
        public ItemModel bake(BakingContext context, Matrix4fc transformation) {
            Identifier file = Identifier.fromNamespaceAndPath(model.getNamespace(), "models/" + model.getPath() + ".json");
            Optional<Resource> resource = context.resources().getResource(file);
            JsonObject json = null;
            if (resource.isPresent()) {
                try (Reader reader = resource.get().openAsReader()) {
                    json = JsonParser.parseReader(reader).getAsJsonObject();
                } catch (IOException | RuntimeException e) {
                    System.err.println("Unable to load model " + file + ": " + e);
                }
            }
            // Unlike Minecraft, which resolves the whole parent chain, this stub follows only a
            // direct item/generated parent, so a model inheriting through item/handheld or another
            // file gets no geometry. It also draws only layer0, as a solid 16x16x1 box with no
            // tints.
            if (json == null || !json.has("parent") || !Identifier.parse(json.get("parent").getAsString()).equals(GENERATED)
                    || !json.has("textures") || !json.getAsJsonObject("textures").has("layer0")) {
                // Unlike Minecraft, where a missing or unreadable model shows the missing model,
                // here it yields an empty model.
                return new BlockModelWrapper(null, null, transformation);
            }
            Identifier sprite = Identifier.parse(json.getAsJsonObject("textures").get("layer0").getAsString());
            MeshDefinition mesh = new MeshDefinition();
            mesh.getRoot().addOrReplaceChild("layer0", CubeListBuilder.create().addBox(0, 0, 7.5F, 16, 16, 1), PartPose.ZERO);
            return new BlockModelWrapper(LayerDefinition.create(mesh, 16, 16).bakeRoot(),
                    RenderTypes.entityTranslucent(sprite.withPath(path -> "textures/" + path + ".png")), transformation);
        }

        @Override
        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }
    }
}
