// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferBuilder: a VertexConsumer that keeps
// every vertex it is given, so a render can be counted and measured.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joml.Vector3f;

/** Records vertices: a position starts one, the setters fill in the vertex last started. */
public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();

    /** One recorded vertex. Overlay and light are packed u | v << 16. */
    public static final class Vertex {
        public final float x;
        public final float y;
        public final float z;
        public int color = -1;
        public float u;
        public float v;
        public int overlay;
        public int light;
        public float normalX;
        public float normalY;
        public float normalZ;
        public float lineWidth;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public Vector3f position() {
            return new Vector3f(x, y, z);
        }
    }

    private Vertex current() {
        if (vertices.isEmpty()) throw new IllegalStateException("No vertex started");
        return vertices.get(vertices.size() - 1);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        // Starts a vertex without checking that the last one is complete, whereas Minecraft's
        // BufferBuilder throws when a vertex misses an element its format needs.
        vertices.add(new Vertex(x, y, z));
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        current().color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
        return this;
    }

    @Override
    public VertexConsumer setColor(int color) {
        current().color = color;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        current().u = u;
        current().v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        current().overlay = u & 0xFFFF | v << 16;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        current().light = u & 0xFFFF | v << 16;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        Vertex vertex = current();
        vertex.normalX = x;
        vertex.normalY = y;
        vertex.normalZ = z;
        return this;
    }

    @Override
    public VertexConsumer setLineWidth(float width) {
        current().lineWidth = width;
        return this;
    }

    public List<Vertex> vertices() {
        return Collections.unmodifiableList(vertices);
    }

    public int vertexCount() {
        return vertices.size();
    }

    /** The smallest corner of the recorded positions, or null when nothing was recorded. */
    public Vector3f min() {
        if (vertices.isEmpty()) return null;
        Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
        for (Vertex v : vertices) min.min(new Vector3f(v.x, v.y, v.z));
        return min;
    }

    /** The largest corner of the recorded positions, or null when nothing was recorded. */
    public Vector3f max() {
        if (vertices.isEmpty()) return null;
        Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
        for (Vertex v : vertices) max.max(new Vector3f(v.x, v.y, v.z));
        return max;
    }

    public void clear() {
        vertices.clear();
    }
}
