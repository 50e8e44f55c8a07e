/*
 * Checks that GeoModelLoader turns a parsed geometry JSON object into a GeoModel. Bones are baked
 * into an indexed, parent-first order, pivots and rotations are converted, and each cube becomes
 * textured quads with positions in blocks and UVs as fractions of the texture size. The helper geo
 * wraps a bones array in a minimal geometry entry with a 64 by 32 texture, so every UV expectation
 * divides u by 64 and v by 32. Broken hierarchies and incomplete descriptions must throw
 * JsonParseException.
 */
package com.brarira.packengine.engine.geo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeoModelLoaderTest {

    /**
     * Puts the bones text into the %s slot. The identifier and texture size are the same for every
     * test.
     */
    private static JsonObject geo(String bones) {
        return JsonParser.parseString("""
                {"format_version": "1.12.0", "minecraft:geometry": [{
                  "description": {"identifier": "geometry.demo", "texture_width": 64, "texture_height": 32},
                  "bones": %s}]}
                """.formatted(bones)).getAsJsonObject();
    }

    @Test
    void loadsBonesCubesAndQuads(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("demo.geo.json");
        // The child arm is listed before its parent body, so the test shows whether baking
        // reorders bones. Body uses box UV with inflate, and arm uses per-face UV with one rotated
        // face.
        Files.writeString(file, geo("""
                [{"name": "arm", "parent": "body", "pivot": [0, 10, 0],
                  "cubes": [{"origin": [0, 0, 0], "size": [4, 4, 4],
                             "uv": {"north": {"uv": [8, 8], "uv_size": [4, 4]},
                                    "up": {"uv": [16, 0], "uv_size": [4, 4], "uv_rotation": 90}}}]},
                 {"name": "body", "pivot": [1, 2, 3], "rotation": [10, 20, 30],
                  "cubes": [{"origin": [2, 0, 0], "size": [4, 6, 2], "uv": [0, 0], "inflate": 0.5}]}]
                """).toString());
        GeoModel model = GeoModelLoader.load(JsonParser.parseString(Files.readString(file)).getAsJsonObject());

        assertEquals(64, model.textureWidth);
        assertEquals(2, model.boneCount());
        GeoBone body = model.bone("body");
        GeoBone arm = model.bone("arm");
        // The parent comes first in the baked order even though the file lists the child first.
        assertEquals(0, body.index);
        assertArrayEquals(new int[]{0}, model.roots());
        assertEquals(body.index, arm.parent);
        // The link runs both ways: the child stores its parent's index and the parent lists the
        // child.
        assertEquals(arm.index, body.child(0));
        // Pivot X is mirrored, rotation X and Y negated, in radians.
        assertEquals(-1, body.pivotX);
        assertEquals(2, body.pivotY);
        assertEquals(3, body.pivotZ);
        // The expected radians are cast to float to match the precision of the stored rotation.
        assertEquals((float) Math.toRadians(-10), body.rotX, 1e-6);
        assertEquals((float) Math.toRadians(-20), body.rotY, 1e-6);
        assertEquals((float) Math.toRadians(30), body.rotZ, 1e-6);

        // Box UV: six quads, mirrored X, pixels to blocks, inflated by 0.5 px.
        GeoCube cube = body.cubes[0];
        assertEquals(6, cube.quads.length);
        // Cube sizes stay in pixels, while inflate is converted to blocks as 0.5 / 16.
        assertEquals(4, cube.sizeX);
        assertEquals(0.5 / 16, cube.inflate, 1e-9);
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (GeoQuad quad : cube.quads) {
            // Positions hold four vertices of x, y, z each, so stepping by 3 from 0 reads the four
            // X values.
            for (int i = 0; i < 12; i += 3) {
                min = Math.min(min, quad.positions[i]);
                max = Math.max(max, quad.positions[i]);
            }
        }
        // Origin X 2 and size 4 span 2 to 6 px, which mirrored is -6 to -2 px, or -0.375 to -0.125
        // blocks. Inflate then pushes each side out by 0.5 / 16 = 0.03125.
        assertEquals(-0.375 - 0.03125, min, 1e-6);
        assertEquals(-0.125 + 0.03125, max, 1e-6);
        // EAST is the second face: u 0..2 reversed, v 2..8 of a 64x32 texture.
        GeoQuad east = cube.quads[1];
        // With size 4 by 6 by 2, the east strip is as wide as the depth, 2, starting at u 0. It
        // runs from v 2 (the depth) to v 8 (depth plus height 6).
        assertArrayEquals(new float[]{2 / 64f, 2 / 32f, 0, 2 / 32f, 0, 8 / 32f, 2 / 64f, 8 / 32f}, east.uvs, 1e-6f);
        assertEquals(1, east.normalX);
        // DOWN reads its strip upwards.
        GeoQuad down = cube.quads[5];
        assertEquals(-1, down.normalY);
        // uvs[5] is the third vertex's v and uvs[1] the first's, so v falls along the face.
        assertTrue(down.uvs[5] < down.uvs[1]);

        // Per-face UV: only the faces given, in face order, with uv_rotation applied.
        GeoCube armCube = arm.cubes[0];
        // Only north and up were given, so only two quads are built, north first.
        assertEquals(2, armCube.quads.length);
        GeoQuad north = armCube.quads[0];
        assertEquals(-1, north.normalZ);
        // North's uv 8, 8 with size 4, 4 covers u 8 to 12 and v 8 to 12, with u running from 12
        // back to 8.
        assertArrayEquals(new float[]{12 / 64f, 8 / 32f, 8 / 64f, 8 / 32f, 8 / 64f, 12 / 32f, 12 / 64f, 12 / 32f}, north.uvs, 1e-6f);
        GeoQuad up = armCube.quads[1];
        assertEquals(1, up.normalY);
        // With uv_rotation 90, the rectangle u 16 to 20, v 0 to 4 is walked from (16, 0) down the
        // u = 16 edge, then to (20, 4) and (20, 0).
        assertArrayEquals(new float[]{16 / 64f, 0, 16 / 64f, 4 / 32f, 20 / 64f, 4 / 32f, 20 / 64f, 0}, up.uvs, 1e-6f);
    }

    @Test
    void mirroredBoxCubeKeepsUAndFlipsNormal() {
        GeoModel model = GeoModelLoader.load(geo("""
                [{"name": "b", "cubes": [{"origin": [0, 0, 0], "size": [2, 2, 2], "uv": [0, 0], "mirror": true}]}]
                """));
        // quads[0] is the west face, the first in face order.
        GeoQuad west = model.bone("b").cubes[0].quads[0];
        assertEquals(1, west.normalX);
        // u rises from the first vertex to the second, whereas the unmirrored faces above run u
        // backwards.
        assertTrue(west.uvs[0] < west.uvs[2]);
    }

    @Test
    void brokenHierarchiesAndDescriptionsAreRejected() {
        // A bone naming itself as parent is rejected, and so is a parent that names no bone.
        assertThrows(JsonParseException.class, () -> GeoModelLoader.load(geo("[{\"name\": \"a\", \"parent\": \"a\"}]")));
        assertThrows(JsonParseException.class, () -> GeoModelLoader.load(geo("[{\"name\": \"a\", \"parent\": \"missing\"}]")));
        // A description holding only texture_width is rejected.
        assertThrows(JsonParseException.class, () -> GeoModelLoader.load(JsonParser.parseString(
                "{\"minecraft:geometry\": [{\"description\": {\"texture_width\": 16}}]}").getAsJsonObject()));
        // An object with no geometry list at all is rejected.
        assertThrows(JsonParseException.class, () -> GeoModelLoader.load(new JsonObject()));
    }
}
