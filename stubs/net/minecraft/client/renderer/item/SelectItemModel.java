// Stand-in for Minecraft's net.minecraft.client.renderer.item.SelectItemModel: the "minecraft:select"
// item model, on the one property PackEngine's item files switch on, minecraft:display_context.
package net.minecraft.client.renderer.item;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4fc;

public class SelectItemModel implements ItemModel {
    private final List<List<String>> when;
    private final List<ItemModel> models;
    @Nullable
    private final ItemModel fallback;

    SelectItemModel(List<List<String>> when, List<ItemModel> models, @Nullable ItemModel fallback) {
        this.when = when;
        this.models = models;
        this.fallback = fallback;
    }

    /** The first case naming the display context draws, else the fallback. */
    @Override
    public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver,
                       ItemDisplayContext displayContext, @Nullable ClientLevel level, @Nullable ItemOwner owner,
                       int seed) {
        String name = serializedName(displayContext);
        ItemModel model = fallback;
        for (int i = 0; i < when.size(); i++) {
            if (when.get(i).contains(name)) {
                model = models.get(i);
                break;
            }
        }
        // When no case matches and there is no fallback, nothing is drawn here. Minecraft bakes a
        // missing fallback into its missing-item model, which then draws instead.
        if (model != null) model.update(output, stack, resolver, displayContext, level, owner, seed);
    }

    /** The context's name in item files, e.g. "gui" or "firstperson_righthand". */
    static String serializedName(ItemDisplayContext context) {
        return context.name().toLowerCase(Locale.ROOT).replace("_person_", "person_").replace("_hand", "hand");
    }

    public record SwitchCase(List<String> when, ItemModel.Unbaked model) {
    }

    public record Unbaked(List<SwitchCase> cases, @Nullable ItemModel.Unbaked fallback) implements ItemModel.Unbaked {
        private static final Identifier DISPLAY_CONTEXT = Identifier.withDefaultNamespace("display_context");

        public static final MapCodec<Unbaked> MAP_CODEC = new MapCodec<>() {
            @Override
            public <T> DataResult<Unbaked> decode(DynamicOps<T> ops, Map<String, T> input) {
                try {
                    String property = ops.getStringValue(input.get("property")).getOrThrow();
                    // Every property except minecraft:display_context fails to decode in this
                    // stub. Minecraft's select model also accepts its other properties, such as
                    // main_hand or charge_type.
                    if (!Identifier.parse(property).equals(DISPLAY_CONTEXT)) {
                        return DataResult.error(() -> "Unsupported select property: " + property);
                    }
                    List<SwitchCase> cases = new ArrayList<>();
                    for (T entry : ops.getStream(input.get("cases")).getOrThrow().toList()) {
                        Map<String, T> fields = ops.getMapValues(entry).getOrThrow();
                        T when = fields.get("when");
                        List<String> names = ops.getStringValue(when).result().map(List::of)
                                .orElseGet(() -> ops.getStream(when).getOrThrow()
                                        .map(name -> ops.getStringValue(name).getOrThrow()).toList());
                        cases.add(new SwitchCase(names, ItemModels.CODEC.parse(ops, fields.get("model")).getOrThrow()));
                    }
                    T fallback = input.get("fallback");
                    return DataResult.success(new Unbaked(cases,
                            fallback == null ? null : ItemModels.CODEC.parse(ops, fallback).getOrThrow()));
                } catch (IllegalStateException e) {
                    return DataResult.error(e::getMessage);
                }
            }
        };

        @Override
        public void resolveDependencies(ResolvableModel.Resolver resolver) {
            cases.forEach(c -> c.model().resolveDependencies(resolver));
            if (fallback != null) fallback.resolveDependencies(resolver);
        }

        @Override
        public ItemModel bake(BakingContext context, Matrix4fc transformation) {
            return new SelectItemModel(cases.stream().map(SwitchCase::when).toList(),
                    cases.stream().map(c -> c.model().bake(context, transformation)).toList(),
                    fallback == null ? null : fallback.bake(context, transformation));
        }

        @Override
        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }
    }
}
