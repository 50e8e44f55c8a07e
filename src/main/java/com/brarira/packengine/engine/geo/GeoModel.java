package com.brarira.packengine.engine.geo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Immutable, shareable baked Bedrock model. */
public final class GeoModel {
    private final GeoBone[] bones;
    private final int[] roots;
    private final Map<String, Integer> byName;

    /** Model texture size in pixels, as declared in the JSON description. */
    public final float textureWidth;
    public final float textureHeight;

    GeoModel(GeoBone[] bones, int[] roots, float textureWidth, float textureHeight) {
        // Arrays are stored as given; roots() hands out the same array.
        this.bones = bones;
        this.roots = roots;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        Map<String, Integer> byName = new HashMap<>();
        for (GeoBone bone : bones) {
            // Keeps the first bone per name in bake order (depth-first from the roots), so later
            // duplicates are only reachable by index.
            byName.putIfAbsent(bone.name, bone.index);
        }
        this.byName = Collections.unmodifiableMap(byName);
    }

    /** Number of bones. */
    public int boneCount() {
        return bones.length;
    }

    /** Bone by global index; throws {@link IndexOutOfBoundsException} if out of range. */
    public GeoBone bone(int index) {
        return bones[index];
    }

    /** Global index of the first bone with this name, or {@code -1} if absent. */
    public int boneIndex(String name) {
        Integer index = byName.get(name);
        // -1 means absent, so callers must check it before calling bone(int).
        return index == null ? -1 : index;
    }

    /** Bone by name, or {@code null} if absent. */
    public GeoBone bone(String name) {
        int index = boneIndex(name);
        return index < 0 ? null : bones[index];
    }

    /** Root bone indices (bones with no parent). */
    public int[] roots() {
        return roots;
    }
}
