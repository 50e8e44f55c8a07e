/*
 * Serves as a vertex sink for draw calls. Each addVertex widens six running bounds, and callers
 * read the public fields afterwards, checking isEmpty first.
 */
package com.brarira.packengine.client.armor;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * VertexConsumer that keeps only the position box; all other vertex data is ignored. Measures an
 * armor icon's silhouette for {@link ArmorIcons} and a Geo item's extents for
 * {@link com.brarira.packengine.client.renderer.PackEngineItemRenderer}.
 */
public final class IconBounds implements VertexConsumer {
    /**
     * Starting at +∞ and -∞ lets the first vertex set both bounds on every axis. Reading the
     * fields while empty gives infinities.
     */
    public float minX = Float.POSITIVE_INFINITY;
    public float minY = Float.POSITIVE_INFINITY;
    public float minZ = Float.POSITIVE_INFINITY;
    public float maxX = Float.NEGATIVE_INFINITY;
    public float maxY = Float.NEGATIVE_INFINITY;
    public float maxZ = Float.NEGATIVE_INFINITY;

    /**
     * True only when no vertex was added, because the minimums start at +∞ and the maximums at
     * -∞.
     */
    public boolean isEmpty() {
        return minX > maxX;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        // Example: the vertices (1, 2, 0) then (-1, 5, 3) leave min (-1, 2, 0) and max (1, 5, 3).
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        minZ = Math.min(minZ, z);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
        maxZ = Math.max(maxZ, z);
        return this;
    }

    /**
     * Each setter drops its data but returns this, so chained calls such as
     * addVertex(...).setColor(...).setUv(...) still work.
     */
    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer setColor(int color) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    @Override
    public VertexConsumer setLineWidth(float width) {
        return this;
    }
}
