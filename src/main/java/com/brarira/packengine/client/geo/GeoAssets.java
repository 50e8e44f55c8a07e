package com.brarira.packengine.client.geo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.brarira.packengine.engine.anim.AnimationClip;
import com.brarira.packengine.engine.anim.AnimationLoader;
import com.brarira.packengine.engine.geo.GeoModel;
import com.brarira.packengine.engine.geo.GeoModelLoader;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * A memoizing store over the client resource manager: every model and
 * animation file read becomes a parsed value computed once and shared.
 * {@link #clear()} drops the cache so the next lookup reads again.
 */
public final class GeoAssets {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Failures are cached as empty Optionals so a missing or broken model is not read and logged
     * again on every lookup. The Optional is needed because ConcurrentHashMap cannot store null
     * values.
     */
    private static final Map<Identifier, Optional<GeoModel>> MODELS = new ConcurrentHashMap<>();

    /**
     * Failures are cached as an empty map, so a broken file is read and logged only once until
     * clear().
     */
    private static final Map<Identifier, Map<String, AnimationClip>> ANIMATIONS = new ConcurrentHashMap<>();

    private GeoAssets() {
    }

    /** The model behind {@code location}, or null when missing/broken. */
    public static @Nullable GeoModel model(Identifier location) {
        if (location == null) return null;
        // computeIfAbsent runs loadModel at most once per key while the entry stays. The loader
        // must not write to MODELS itself, because ConcurrentHashMap does not allow a recursive
        // update of the same map.
        return MODELS.computeIfAbsent(location, GeoAssets::loadModel).orElse(null);
    }

    /** The clips of the animation file behind {@code location}; empty when absent or broken. */
    public static Map<String, AnimationClip> animations(@Nullable Identifier location) {
        if (location == null) return Map.of();
        return ANIMATIONS.computeIfAbsent(location, GeoAssets::loadAnimations);
    }

    /** Forget all cached models and animations. */
    public static void clear() {
        MODELS.clear();
        ANIMATIONS.clear();
    }

    private static Optional<GeoModel> loadModel(Identifier location) {
        JsonObject json = read(location);
        if (json == null) return Optional.empty();
        try {
            return Optional.of(GeoModelLoader.load(json));
        } catch (RuntimeException e) {
            LOGGER.error("PackEngine: could not bake geometry {}", location, e);
            return Optional.empty();
        }
    }

    private static Map<String, AnimationClip> loadAnimations(Identifier location) {
        JsonObject json = read(location);
        if (json == null) return Map.of();
        try {
            Map<String, AnimationClip> clips = new LinkedHashMap<>();
            // Each clip also answers to the names its dotted key ends in ("animation.drill.use" is
            // "drill.use" and "use"), as the pack loader reads stage lengths; the first in file
            // order wins.
            AnimationLoader.load(json, warning -> LOGGER.warn("PackEngine: {} ({})", warning, location))
                    .forEach((key, clip) -> {
                        for (String name = key; ; name = name.substring(name.indexOf('.') + 1)) {
                            clips.putIfAbsent(name, clip);
                            if (name.indexOf('.') < 0) break;
                        }
                    });
            return clips;
        } catch (RuntimeException e) {
            LOGGER.error("PackEngine: could not load animations {}", location, e);
            return Map.of();
        }
    }

    private static @Nullable JsonObject read(Identifier location) {
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(location);
        if (resource.isEmpty()) {
            LOGGER.error("PackEngine: missing resource {}", location);
            return null;
        }
        try (Reader reader = resource.get().openAsReader()) {
            // getAsJsonObject throws when the top-level value is not an object. The catch below
            // handles that like any parse error, so the caller sees null.
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            LOGGER.error("PackEngine: could not read {}", location, e);
            return null;
        }
    }
}
