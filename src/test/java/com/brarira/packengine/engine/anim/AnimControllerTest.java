/*
 * Exercises AnimController and AnimInstance without a game: a two-bone model and two half-second
 * clips moving bone b to Y 10 or -10 are parsed from inline JSON, and run() animates an instance
 * tick by tick, recording b's Y. Each controller's callback installs the sequence to play; the
 * tests then check which clip is current, the controller state, and worked Y values at chosen
 * ticks. Tick numbers are absolute, so consecutive run() calls on one instance continue its
 * timeline.
 */
package com.brarira.packengine.engine.anim;

import static org.junit.jupiter.api.Assertions.*;

import com.brarira.packengine.engine.geo.GeoModel;
import com.brarira.packengine.engine.geo.GeoModelLoader;
import com.google.gson.JsonParser;

import java.util.Map;

import org.junit.jupiter.api.Test;

class AnimControllerTest {

    /**
     * Bone b hangs under root with no cubes; only its animated position matters.
     */
    private static final GeoModel MODEL = GeoModelLoader.load(JsonParser.parseString("""
            {"minecraft:geometry": [{"description": {"texture_width": 16, "texture_height": 16},
              "bones": [{"name": "root"}, {"name": "b", "parent": "root"}]}]}
            """).getAsJsonObject());

    /**
     * Warnings go to the ignored callback. Both clips last 0.5 s, 10 ticks, moving b linearly from
     * 0 to ±10, 1 per tick.
     */
    private static final Map<String, AnimationClip> CLIPS = AnimationLoader.load(JsonParser.parseString("""
            {"animations": {
              "raise": {"animation_length": 0.5, "bones": {"b": {"position": {"0": [0, 0, 0], "0.5": [0, 10, 0]}}}},
              "lower": {"animation_length": 0.5, "bones": {"b": {"position": {"0": [0, 0, 0], "0.5": [0, -10, 0]}}}}
            }}
            """).getAsJsonObject(), w -> { });

    /**
     * Index of b in the model, used to read its position from the instance.
     */
    private final int bone = MODEL.boneIndex("b");

    /**
     * The first argument is the transition in ticks; 0 here, so stages switch without blending.
     */
    private static AnimController controller(AnimSequence sequence) {
        return new AnimController(0, c -> {
            c.setAnimation(sequence);
            return true;
        });
    }

    /** Animates ticks from..to inclusive and returns the bone's Y position after each. */
    private float[] run(AnimInstance instance, int from, int to) {
        // One slot per tick with both ends included: 0 to 6 gives 7 values.
        float[] ys = new float[to - from + 1];
        for (int t = from; t <= to; t++) {
            instance.animate(MODEL, CLIPS::get, t, 0, false);
            ys[t - from] = instance.posY(bone);
        }
        return ys;
    }

    @Test
    void playsAQueuedSequenceThenStopsAndFadesBack() {
        AnimController controller = controller(AnimSequence.begin().thenPlay("raise").thenPlay("lower"));
        AnimInstance instance = new AnimInstance(controller);

        float[] ys = run(instance, 0, 6);
        // raise climbs 1 per tick, so 5 at tick 6 is halfway through it.
        assertEquals(5, ys[6], 1e-4);
        assertEquals("raise", controller.currentClipName());
        assertEquals(AnimController.State.RUNNING, controller.state());

        ys = run(instance, 7, 16);
        // ys[9] is tick 16, four ticks into lower: 4 × -1 = -4.
        assertEquals(-4, ys[9], 1e-4);
        assertEquals("lower", controller.currentClipName());

        ys = run(instance, 17, 30);
        assertTrue(controller.hasAnimationFinished());
        assertEquals(AnimController.State.STOPPED, controller.state());
        // Undriven bones fade back to the bind pose over BONE_RESET_TICKS.
        assertTrue(ys[7] > -9 && ys[7] < 0);
        // ys[13] is tick 30, back at the bind pose 0.
        assertEquals(0, ys[13], 1e-4);
    }

    @Test
    void theNextStageBlendsInFromTheLastPlayedPose() {
        // A 5-tick transition blends each stage in, which delays raise so it peaks at tick 15.
        AnimController controller = new AnimController(5, c -> {
            c.setAnimation(AnimSequence.begin().thenPlay("raise").thenPlay("lower"));
            return true;
        });
        float[] ys = run(new AnimInstance(controller), 0, 18);
        // ys[14] is tick 14, one tick short of raise's top of 10.
        assertEquals(9, ys[14], 1e-4);
        // "raise" ends at tick 15; "lower" then blends from the 9 it reached, not from its start.
        assertEquals(7.2, ys[16], 1e-4);
        // lower's first keyframe is 0, so the blend keeps 4/5 of 9 one tick in (7.2) and 2/5 three
        // ticks in (3.6).
        assertEquals(3.6, ys[18], 1e-4);
    }

    @Test
    void loopsRestartAndHoldKeepsTheLastFrame() {
        AnimController looping = controller(AnimSequence.begin().thenLoop("raise"));
        float[] ys = run(new AnimInstance(looping), 0, 24);
        // Tick 10 reaches 9; the loop restarts after 10 ticks, so tick 13 is two ticks into the
        // second pass at 2.
        assertEquals(9, ys[10], 1e-4);
        assertEquals(2, ys[13], 1e-4);
        assertEquals(AnimController.State.RUNNING, looping.state());

        AnimController holding = controller(AnimSequence.begin().thenPlayAndHold("raise"));
        ys = run(new AnimInstance(holding), 0, 24);
        // Held at raise's last frame, 10, and paused rather than stopped.
        assertEquals(10, ys[24], 1e-4);
        assertEquals(AnimController.State.PAUSED, holding.state());
    }

    @Test
    void triggeredSequenceTakesOverThenHandsBack() {
        AnimController controller = controller(AnimSequence.begin().thenLoop("raise"))
                .triggerable("dip", AnimSequence.begin().thenPlay("lower"));
        AnimInstance instance = new AnimInstance(controller);
        // The loop runs a few ticks first so the trigger interrupts a playing clip.
        run(instance, 0, 3);
        // An unregistered name is refused and changes nothing.
        assertFalse(controller.tryTriggerAnimation("missing"));
        assertTrue(controller.tryTriggerAnimation("dip"));

        float[] ys = run(instance, 4, 10);
        assertEquals("lower", controller.currentClipName());
        // ys[6] is tick 10, already below 0 as lower runs.
        assertTrue(ys[6] < 0);

        run(instance, 11, 20);
        // Once lower finishes the trigger is cleared and the looping raise resumes.
        assertNull(controller.triggeredSequence());
        assertEquals("raise", controller.currentClipName());
    }

    @Test
    void emptyOrUnknownSequencesStop() {
        AnimController empty = controller(AnimSequence.begin());
        run(new AnimInstance(empty), 0, 2);
        // An empty sequence leaves nothing to play, so the controller stops.
        assertEquals(AnimController.State.STOPPED, empty.state());

        AnimController unknown = controller(AnimSequence.begin().thenPlay("missing"));
        float[] ys = run(new AnimInstance(unknown), 0, 2);
        assertEquals(AnimController.State.STOPPED, unknown.state());
        // A clip name missing from CLIPS stops the controller and leaves b at its bind Y of 0.
        assertEquals(0, ys[2], 1e-6);
    }
}
