/*
 * Parses the first minecraft:geometry entry of a Bedrock geometry JSON and bakes it into an
 * immutable GeoModel of bones, cubes and quads. load wraps every bone in a Node keyed by name,
 * links each node into its parent's children map, then bakeBone walks each root's tree
 * depth-first, appending bones to one shared list so that a bone's index is its position in that
 * list. Each cube becomes eight corner points in block units with X mirrored, then up to six quads
 * whose UVs come from either the box UV layout or per-face UV objects, normalized by the texture
 * size. Bones and cubes convert pivots and rotations the same way: pivot X and rotation X/Y are
 * negated and degrees become radians.
 */
package com.brarira.packengine.engine.geo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Bedrock {@code .geo.json} loader: bakes the {@code minecraft:geometry} bone/cube tree into
 * {@link GeoModel} with baked quad arrays.
 */
public final class GeoModelLoader {
    /**
     * The six cube faces with their outward unit normals; buildQuad copies the normal into each
     * quad and negates X for mirrored cubes.
     */
    private enum Face {
        WEST(-1.0F, 0.0F, 0.0F),
        EAST(1.0F, 0.0F, 0.0F),
        NORTH(0.0F, 0.0F, -1.0F),
        SOUTH(0.0F, 0.0F, 1.0F),
        UP(0.0F, 1.0F, 0.0F),
        DOWN(0.0F, -1.0F, 0.0F);

        final float nx;
        final float ny;
        final float nz;

        Face(float nx, float ny, float nz) {
            this.nx = nx;
            this.ny = ny;
            this.nz = nz;
        }
    }

    /**
     * Order in which bakeCube emits quads, so with box UV a cube's quads hold WEST, EAST, NORTH,
     * SOUTH, UP, DOWN at indexes 0 to 5; with per-face UVs, absent faces are skipped and the rest
     * keep this relative order.
     */
    private static final Face[] FACE_ORDER = {Face.WEST, Face.EAST, Face.NORTH, Face.SOUTH, Face.UP, Face.DOWN};

    private GeoModelLoader() {
    }

    /**
     * Loading-only tree node holding the bone's raw JSON, its name (null when the JSON has none),
     * and its children keyed by child name.
     */
    private static final class Node {
        final JsonObject json;
        final String name;
        final Map<String, Node> children = new Object2ObjectOpenHashMap<>();

        Node(JsonObject json, String name) {
            this.json = json;
            this.name = name;
        }
    }

    /** Bakes a {@code minecraft:geometry} file into a {@link GeoModel} (radians). Throws {@link JsonParseException} on a missing geometry or description. */
    public static GeoModel load(JsonObject file) {
        JsonArray geometries = file.has("minecraft:geometry") ? file.getAsJsonArray("minecraft:geometry") : null;
        if (geometries == null || geometries.isEmpty()) {
            throw new JsonParseException("Model has no minecraft:geometry entry");
        }
        // Only the first geometry entry is baked; any further entries are ignored.
        JsonObject geometry = geometries.get(0).getAsJsonObject();
        JsonObject description = geometry.getAsJsonObject("description");
        if (description == null || !description.has("texture_width") || !description.has("texture_height")) {
            throw new JsonParseException("Model description must declare texture_width and texture_height");
        }
        // Texture sizes are read as doubles and narrowed to float; buildQuad later divides every
        // UV coordinate by them.
        float textureWidth = (float) description.get("texture_width").getAsDouble();
        float textureHeight = (float) description.get("texture_height").getAsDouble();

        // A geometry without a bones array gives a model with zero bones and no roots.
        JsonArray boneArray = geometry.has("bones") ? geometry.getAsJsonArray("bones") : new JsonArray();

        Map<String, Node> roots = new Object2ObjectOpenHashMap<>();
        Map<String, Node> nodeMap = new Object2ObjectOpenHashMap<>(boneArray.size());
        List<Node> ordered = new ArrayList<>(boneArray.size());

        // First pass registers every bone before any linking, keeping file order in ordered and
        // name lookup in nodeMap; a bone whose parent is missing or JSON null becomes a root. A
        // later bone with the same name replaces the earlier entry in nodeMap and roots.
        for (JsonElement el : boneArray) {
            JsonObject boneObj = el.getAsJsonObject();
            String name = boneObj.has("name") ? boneObj.get("name").getAsString() : null;
            Node node = new Node(boneObj, name);
            ordered.add(node);
            nodeMap.put(name, node);
            if (parentOf(boneObj) == null) {
                roots.put(name, node);
            }
        }

        // Runs only after every bone is registered, so a child may appear in the file before its
        // parent.
        for (Node node : ordered) {
            String parentName = parentOf(node.json);
            if (parentName == null) continue;
            if (parentName.equals(node.name)) {
                throw new JsonParseException("Bone has defined itself as its own parent: " + node.name);
            }
            Node parent = nodeMap.get(parentName);
            if (parent == null) {
                throw new JsonParseException("Bone has an undefined parent (child -> parent): " + node.name + " -> " + parentName);
            }
            // Children are keyed by name, so two same-named children under one parent leave only
            // the last one stored.
            parent.children.put(node.name, nodeMap.get(node.name));
        }

        List<GeoBone> bones = new ArrayList<>(ordered.size());
        List<Integer> rootIndices = new ArrayList<>();
        // Each root is baked depth-first and its returned index recorded; for root A with children
        // B and C, A gets 0, then B's whole subtree follows, then C's.
        for (Node root : roots.values()) {
            rootIndices.add(bakeBone(root, -1, bones, textureWidth, textureHeight));
        }
        return new GeoModel(bones.toArray(new GeoBone[0]), rootIndices.stream().mapToInt(Integer::intValue).toArray(), textureWidth, textureHeight);
    }

    /**
     * Returns the parent name, or null when the key is missing or JSON null, which is how load
     * tells roots apart.
     */
    private static String parentOf(JsonObject boneObj) {
        JsonElement p = boneObj.get("parent");
        return p == null || p.isJsonNull() ? null : p.getAsString();
    }

    /** Bakes a bone, appends it, bakes children (child indices reference {@code out} directly), returns the bone index. */
    private static int bakeBone(Node node, int parent, List<GeoBone> out, float textureWidth, float textureHeight) {
        JsonObject json = node.json;
        // Reserving the slot before baking children keeps every bone's index smaller than its
        // descendants', and lets the children receive this index as their parent; out.set fills
        // the slot below.
        int index = out.size();
        out.add(null); // placeholder reserves the index

        double[] rotation = doubles(json, "rotation");
        double[] pivot = doubles(json, "pivot");
        Double inflate = optionalDouble(json, "inflate");
        // neverRender defaults to false when absent.
        boolean neverRender = json.has("neverRender") && json.get("neverRender").getAsBoolean();

        List<GeoCube> cubes = new ArrayList<>();
        if (json.has("cubes")) {
            for (JsonElement cubeEl : json.getAsJsonArray("cubes")) {
                // The bone's inflate is handed down as the fallback for cubes that declare none.
                cubes.add(bakeCube(cubeEl.getAsJsonObject(), inflate, textureWidth, textureHeight));
            }
        }

        // The children array is created before the GeoBone because the bone stores this same
        // array; the second loop fills it in place, visiting node.children in the same order since
        // the map is not changed in between.
        int[] children = new int[node.children.size()];
        int ci = 0;
        for (Node child : node.children.values()) {
            children[ci++] = -1; // placeholder, filled after the child is baked
        }

        GeoBone bone = new GeoBone(
                node.name, index, parent,
                (float) -pivot[0], (float) pivot[1], (float) pivot[2], // X flip on pivot
                (float) Math.toRadians(-rotation[0]), (float) Math.toRadians(-rotation[1]), (float) Math.toRadians(rotation[2]),
                cubes.toArray(new GeoCube[0]), children, inflate, neverRender);
        out.set(index, bone);

        ci = 0;
        for (Node child : node.children.values()) {
            children[ci++] = bakeBone(child, index, out, textureWidth, textureHeight);
        }
        return index;
    }

    private static GeoCube bakeCube(JsonObject json, Double boneInflate, float textureWidth, float textureHeight) {
        boolean mirror = json.has("mirror") && json.get("mirror").getAsBoolean();
        Double cubeInflate = optionalDouble(json, "inflate");
        // Inflate goes from pixels to blocks: a cube inflate of 0.5 gives 0.03125; without a cube
        // inflate the bone's is used, and with neither it is 0.
        double inflate = cubeInflate != null ? cubeInflate / 16.0 : (boneInflate == null ? 0.0 : boneInflate / 16.0);

        double[] size = doubles(json, "size");
        double[] origin = doubles(json, "origin");
        double[] rotation = doubles(json, "rotation");
        double[] pivot = doubles(json, "pivot");

        // Mirror X; convert pixels to blocks (1/16).
        double x0 = -(origin[0] + size[0]) / 16.0;
        double y0 = origin[1] / 16.0;
        double z0 = origin[2] / 16.0;
        double sx = size[0] / 16.0;
        double sy = size[1] / 16.0;
        double sz = size[2] / 16.0;

        // The eight box corners, each pushed outward by inflate on every axis, so the box grows by
        // twice the inflate per axis. With origin[0] = 2 and size[0] = 4, x0 = -(2 + 4) / 16 =
        // -0.375 and X spans -0.375 to -0.125.
        float[] blb = v(x0 - inflate, y0 - inflate, z0 - inflate);
        float[] brb = v(x0 - inflate, y0 - inflate, z0 + sz + inflate);
        float[] tlb = v(x0 - inflate, y0 + sy + inflate, z0 - inflate);
        float[] trb = v(x0 - inflate, y0 + sy + inflate, z0 + sz + inflate);
        float[] tlf = v(x0 + sx + inflate, y0 + sy + inflate, z0 - inflate);
        float[] trf = v(x0 + sx + inflate, y0 + sy + inflate, z0 + sz + inflate);
        float[] blf = v(x0 + sx + inflate, y0 - inflate, z0 - inflate);
        float[] brf = v(x0 + sx + inflate, y0 - inflate, z0 + sz + inflate);

        JsonElement uvJson = json.get("uv");
        // Any uv value that is not a JSON object, whether an array, missing or another type,
        // selects box UV.
        boolean boxUv = !(uvJson instanceof JsonObject);

        List<GeoQuad> quads = new ArrayList<>(6);
        for (Face face : FACE_ORDER) {
            float[][] c = cornersFor(face, boxUv, mirror, blb, brb, tlb, trb, tlf, trf, blf, brf);
            GeoQuad quad;

            if (!boxUv) {
                // The face key is the lowercase enum name, such as "north"; a face that is absent
                // or not an object produces no quad.
                JsonElement faceEl = ((JsonObject) uvJson).get(face.name().toLowerCase(Locale.ROOT));
                if (!(faceEl instanceof JsonObject)) continue;
                JsonObject faceJson = (JsonObject) faceEl;
                double[] fUv = doubles(faceJson, "uv");
                double[] fSize = doubles(faceJson, "uv_size");
                // uv_rotation in degrees is reduced to a quarter-turn count from 0 to 3 for
                // buildQuad.
                int rot = uvRotation(faceJson.has("uv_rotation") ? faceJson.get("uv_rotation").getAsInt() : 0);
                quad = buildQuad(c, (float) fUv[0], (float) fUv[1], (float) fSize[0], (float) fSize[1], rot, textureWidth, textureHeight, mirror, face);
            } else {
                // The box UV offset defaults to [0, 0] when uv is not an array.
                double[] boxUvPair = uvJson instanceof JsonArray array ? toDoubles(array) : new double[]{0, 0};
                double u;
                double v;
                double us;
                double vs;
                // The box layout uses floored sizes. With offset [0, 0] and size [4, 6, 2]: EAST
                // at u 0, NORTH at u 2, WEST at u 6, SOUTH at u 8, all at v 2 and 6 high; UP at
                // (2, 0) sized 4 by 2; DOWN at (6, 2) with height -2, so its V runs from 2 back to
                // 0.
                double sizeXFloor = Math.floor(size[0]);
                double sizeYFloor = Math.floor(size[1]);
                double sizeZFloor = Math.floor(size[2]);
                switch (face) {
                    case WEST -> {
                        u = boxUvPair[0] + sizeZFloor + sizeXFloor;
                        v = boxUvPair[1] + sizeZFloor;
                        us = sizeZFloor;
                        vs = sizeYFloor;
                    }
                    case EAST -> {
                        u = boxUvPair[0];
                        v = boxUvPair[1] + sizeZFloor;
                        us = sizeZFloor;
                        vs = sizeYFloor;
                    }
                    case NORTH -> {
                        u = boxUvPair[0] + sizeZFloor;
                        v = boxUvPair[1] + sizeZFloor;
                        us = sizeXFloor;
                        vs = sizeYFloor;
                    }
                    case SOUTH -> {
                        u = boxUvPair[0] + sizeZFloor + sizeXFloor + sizeZFloor;
                        v = boxUvPair[1] + sizeZFloor;
                        us = sizeXFloor;
                        vs = sizeYFloor;
                    }
                    case UP -> {
                        u = boxUvPair[0] + sizeZFloor;
                        v = boxUvPair[1];
                        us = sizeXFloor;
                        vs = sizeZFloor;
                    }
                    // DOWN
                    default -> {
                        u = boxUvPair[0] + sizeZFloor + sizeXFloor;
                        v = boxUvPair[1] + sizeZFloor;
                        us = sizeXFloor;
                        vs = -sizeZFloor;
                    }
                }
                // Box UV quads never get a uv rotation.
                quad = buildQuad(c, (float) u, (float) v, (float) us, (float) vs, 0, textureWidth, textureHeight, mirror, face);
            }
            quads.add(quad);
        }

        // The cube's pivot and rotation are converted like the bone's, while its sizes stay in
        // pixels.
        return new GeoCube(quads.toArray(new GeoQuad[0]), -pivot[0], pivot[1], pivot[2], Math.toRadians(-rotation[0]), Math.toRadians(-rotation[1]), Math.toRadians(rotation[2]), size[0], size[1], size[2], mirror, inflate);
    }

    /**
     * Corner positions for a face. Mirroring swaps WEST/EAST, and with per-face UVs also UP/DOWN.
     */
    private static float[][] cornersFor(Face face, boolean boxUv, boolean mirror, float[] blb, float[] brb, float[] tlb, float[] trb, float[] tlf, float[] trf, float[] blf, float[] brf) {
        // Only the corner set is swapped; buildQuad still receives the original face for its
        // normal.
        Face f = face;
        if (mirror) {
            if (face == Face.WEST) f = Face.EAST;
            else if (face == Face.EAST) f = Face.WEST;
            else if (!boxUv && face == Face.UP) f = Face.DOWN;
            else if (!boxUv && face == Face.DOWN) f = Face.UP;
        }
        return switch (f) {
            case WEST -> new float[][]{trb, tlb, blb, brb};
            case EAST -> new float[][]{tlf, trf, brf, blf};
            case NORTH -> new float[][]{tlb, tlf, blf, blb};
            case SOUTH -> new float[][]{trf, trb, brb, brf};
            case UP -> new float[][]{trb, trf, tlf, tlb};
            case DOWN -> new float[][]{blb, blf, brf, brb};
        };
    }

    private static GeoQuad buildQuad(float[][] corners, float u, float v, float sizeU, float sizeV, int rot, float textureWidth, float textureHeight, boolean mirror, Face face) {
        // UVs are divided by the texture size; u = 8, sizeU = 4 on a 64-wide texture gives u0 =
        // 0.125 and u1 = 0.1875. Unmirrored cubes swap u0 and u1, while mirrored ones keep them
        // and negate the normal's X instead.
        float u0 = u / textureWidth, v0 = v / textureHeight;
        float u1 = (u + sizeU) / textureWidth;
        float v1 = (v + sizeV) / textureHeight;
        float normalX = face.nx;
        if (mirror) {
            normalX = -normalX;
        } else {
            float t = u0;
            u0 = u1;
            u1 = t;
        }
        // Holds u,v for the four corners in corner order; each quarter turn moves the assignment
        // one corner along, so with rot 1 the first corner gets the values the second corner has
        // at rot 0.
        float[] uv = switch (rot) {
            case 1 -> new float[]{u1, v0, u1, v1, u0, v1, u0, v0};
            case 2 -> new float[]{u1, v1, u0, v1, u0, v0, u1, v0};
            case 3 -> new float[]{u0, v1, u0, v0, u1, v0, u1, v1};
            default -> new float[]{u0, v0, u1, v0, u1, v1, u0, v1};
        };
        float[] pos = new float[12];
        // Copies the four corner triples into a new 12-float array, since the same corner arrays
        // are shared between faces of the cube.
        for (int i = 0; i < 4; i++) {
            System.arraycopy(corners[i], 0, pos, i * 3, 3);
        }
        return new GeoQuad(pos, uv, normalX, face.ny, face.nz);
    }

    private static int uvRotation(int degrees) {
        // 90 gives 1, 450 gives 1, 45 gives 0; a negative angle such as -90 gives -1 here and
        // falls back to its absolute value, ending at 1.
        int rot = (degrees % 360) / 90;
        if (rot < 0 || rot >= 4) {
            rot = ((int) Math.floor(Math.abs(degrees) / 90.0f) * 90 % 360) / 90;
            if (rot < 0 || rot >= 4) rot = 0;
        }
        return rot;
    }

    /** Packs a vertex position into a float array. */
    private static float[] v(double x, double y, double z) {
        return new float[]{(float) x, (float) y, (float) z};
    }

    /** Reads a number array at {@code key}, zero-padded to at least 3 elements; all zeros when absent. */
    private static double[] doubles(JsonObject obj, String key) {
        // A non-array value such as a single number also gives zeros; a two-element array [a, b]
        // becomes [a, b, 0].
        JsonElement element = obj.get(key);
        if (element instanceof JsonArray array) {
            double[] out = toDoubles(array);
            if (out.length >= 3) return out;
            double[] filled = new double[3];
            System.arraycopy(out, 0, filled, 0, out.length);
            return filled;
        }
        return new double[3];
    }

    private static double[] toDoubles(JsonArray array) {
        // At least two slots so a box UV offset can index [0] and [1]; an empty array gives [0,
        // 0].
        double[] out = new double[Math.max(array.size(), 2)];
        for (int i = 0; i < array.size(); i++) {
            out[i] = array.get(i).getAsDouble();
        }
        return out;
    }

    private static Double optionalDouble(JsonObject obj, String key) {
        JsonElement element = obj.get(key);
        // Null means unset, which lets cubes without an inflate fall back to the bone's.
        return element == null || element.isJsonNull() ? null : element.getAsDouble();
    }
}
