/*
 * Checks that AnimationLoader turns a parsed animation JSON object into AnimationClip objects
 * keyed by animation name, then verifies them by sampling bone channels into a reused
 * three-element array. Sample times and the lengths read back are in ticks, twenty per second of
 * the file's keyframe times, as the 1.5 s clip reporting length 30 shows. Problems the loader can
 * live with go to a warning consumer. Malformed structure is expected to throw JsonParseException.
 */
package com.brarira.packengine.engine.anim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnimationLoaderTest {

    /**
     * The three clips cover each loop setting (true, the hold string, and absent) and an explicit
     * animation_length against one derived from the last key. They also cover linear, easeInQuad
     * and Catmull-Rom segments and a bare-number channel.
     */
    private static final String FILE = """
            {"format_version": "1.8.0", "animations": {
              "walk": {"loop": true, "animation_length": 1.5, "bones": {
                "arm": {"rotation": {"0": [0, 0, 0], "1": [90, 0, 0]},
                        "position": {"0": [0, 0, 0], "1": {"vector": [0, 10, 0], "easing": "easeInQuad"}}}}},
              "hold": {"loop": "hold_on_last_frame", "bones": {
                "arm": {"position": {
                  "0": {"vector": [0, 0, 0], "easing": "catmullrom"},
                  "1": {"vector": [0, 10, 0], "easing": "catmullrom"},
                  "2": {"vector": [0, 20, 0], "easing": "catmullrom"},
                  "3": {"vector": [0, 30, 0], "easing": "catmullrom"}}}}},
              "once": {"bones": {"arm": {"scale": 2}}}
            }}
            """;

    /**
     * Passes warnings::add as the warning sink, so a test can count the warnings the loader emits.
     */
    private static Map<String, AnimationClip> load(String json, List<String> warnings) throws Exception {
        return AnimationLoader.load(JsonParser.parseString(json).getAsJsonObject(), warnings::add);
    }

    @Test
    void loadsClipsFromAnimationFileAndSamplesThem(@TempDir Path dir) throws Exception {
        // The fixture goes through a real file and Reader, so the loader gets exactly what a file
        // on disk parses to.
        Path file = dir.resolve("demo.animation.json");
        Files.writeString(file, FILE);
        JsonObject json;
        try (Reader reader = Files.newBufferedReader(file)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        Map<String, AnimationClip> clips = AnimationLoader.load(json, w -> { });

        // The names must come back in file order, so the returned map has to keep insertion order.
        assertEquals(List.of("walk", "hold", "once"), new ArrayList<>(clips.keySet()));
        AnimationClip walk = clips.get("walk");
        // An animation_length of 1.5 s at 20 ticks per second gives 30.
        assertEquals(30, walk.length(), 1e-9);
        assertEquals(LoopType.LOOP, walk.loop());
        assertEquals(LoopType.HOLD_ON_LAST_FRAME, clips.get("hold").loop());
        // Without animation_length the clip runs to its last keyframe.
        assertEquals(60, clips.get("hold").length(), 1e-9);
        // A clip with no loop key plays once.
        assertEquals(LoopType.PLAY_ONCE, clips.get("once").loop());

        double[] out = new double[3];
        // Linear rotation halfway: 45 degrees, X negated, in radians.
        assertTrue(walk.sampleRotation("arm", 10, out));
        assertEquals(Math.toRadians(-45), out[0], 1e-6);
        // easeInQuad halfway gives a quarter of the way.
        assertTrue(walk.samplePosition("arm", 10, out));
        // The easing written on the 1 s key shapes the segment leading into it: 0.5 squared times
        // the rise of 10 gives 2.5.
        assertEquals(2.5, out[1], 1e-6);
        // The bone has no scale channel, so the call reports false.
        assertFalse(walk.sampleScale("arm", 10, out));

        // Catmull-Rom through evenly spaced keys on a line reproduces the line exactly.
        AnimationClip hold = clips.get("hold");
        assertTrue(hold.samplePosition("arm", 30, out));
        // Time 30 is 1.5 s, midway between the keys at 10 and 20. With neighbours 0 and 30 on the
        // same line, the curve's midpoint is 15.
        assertEquals(15, out[1], 1e-6);
        // Without both outer control points it blends linearly.
        assertEquals(5, Easing.CATMULLROM.apply(null, 5, 10, 0, 10), 1e-9);

        // A bare number is one keyframe on all three axes.
        assertTrue(clips.get("once").sampleScale("arm", 0, out));
        assertEquals(2, out[2], 1e-9);
    }

    @Test
    void prePostShorthandStepsAtTheTimestamp() throws Exception {
        AnimationClip clip = load("""
                {"animations": {"a": {"bones": {"b": {"position": {
                  "0": [0, 0, 0],
                  "1": {"pre": [0, 0, 0], "post": [0, 8, 0]}}}}}}}
                """, new ArrayList<>()).get("a");
        double[] out = new double[3];
        // Time 10 is halfway to the 1 s key, but the segment runs toward that key's pre value of
        // 0, so Y stays 0.
        clip.samplePosition("b", 10, out);
        assertEquals(0, out[1], 1e-6);
        // At exactly 20 ticks the key's post value of 8 applies, so the step happens at the
        // timestamp itself.
        clip.samplePosition("b", 20, out);
        assertEquals(8, out[1], 1e-6);
    }

    @Test
    void molangValuesReadAsZeroWithAWarning() throws Exception {
        List<String> warnings = new ArrayList<>();
        AnimationClip clip = load("""
                {"animations": {"a": {"bones": {"b": {"position": ["math.sin(query.anim_time)", "4", 1]}}}}}
                """, warnings).get("a");
        double[] out = new double[3];
        // The array is a single keyframe rather than a time map. The expression string reads as 0
        // with a warning, the numeric string "4" parses as 4 without one, and the plain 1 passes
        // through, so exactly one warning is expected.
        clip.samplePosition("b", 0, out);
        assertEquals(0, out[0], 1e-9);
        assertEquals(4, out[1], 1e-9);
        assertEquals(1, out[2], 1e-9);
        assertEquals(1, warnings.size());
    }

    @Test
    void malformedFilesAreRejected() {
        // A file without an animations object is rejected.
        assertThrows(JsonParseException.class, () -> load("{\"format_version\": \"1.8.0\"}", new ArrayList<>()));
        // Keys "0" and "0.0" name the same time, and a duplicate time is rejected.
        assertThrows(JsonParseException.class, () -> load("""
                {"animations": {"a": {"bones": {"b": {"position": {"0": [0, 0, 0], "0.0": [1, 1, 1]}}}}}}
                """, new ArrayList<>()));
        // A keyframe object carrying only lerp_mode and no value is rejected.
        assertThrows(JsonParseException.class, () -> load("""
                {"animations": {"a": {"bones": {"b": {"position": {"0": {"lerp_mode": "linear"}}}}}}}
                """, new ArrayList<>()));
    }
}
