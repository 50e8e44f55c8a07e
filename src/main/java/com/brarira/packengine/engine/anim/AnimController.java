package com.brarira.packengine.engine.anim;

import com.brarira.packengine.engine.geo.GeoModel;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * State machine for per-instance animation sequencing.
 *
 * Each {@link AnimInstance} owns one {@code AnimController}. The engine calls
 * {@link #process(AnimInstance, GeoModel, ClipLibrary, double)} to advance
 * the state machine and sample the active clip into the instance's per-bone
 * override buffers.
 *
 * <h3>States</h3>
 * <ul>
 *   <li>{@link State#STOPPED} — Nothing playing.</li>
 *   <li>{@link State#TRANSITIONING} — Blending from the captured pose to the
 *       first keyframe of the new clip.</li>
 *   <li>{@link State#RUNNING} — Playing a clip normally.</li>
 *   <li>{@link State#PAUSED} — Clip finished with
 *       {@link LoopType#HOLD_ON_LAST_FRAME}; holding at the last keyframe.</li>
 * </ul>
 */
public final class AnimController {

    public enum State {
        RUNNING,
        TRANSITIONING,
        PAUSED,
        STOPPED
    }

    /**
     * Predicate that drives state transitions. Consulted by {@link #process}
     * unless a triggered animation is still playing.
     * Return {@code true} to keep playing; {@code false} to stop the machine.
     */
    @FunctionalInterface
    public interface StateHandler {
        boolean handle(AnimController controller);
    }

    /**
     * Lookup callback used to convert an {@link AnimStage} ID into
     * a baked {@link AnimationClip}.
     */
    @FunctionalInterface
    public interface ClipLibrary {
        AnimationClip get(String animation);
    }

    /**
     * A loop value other than DEFAULT overrides the clip's own loop type.
     */
    private record Queued(AnimationClip clip, LoopType loop) {}

    private final Map<String, AnimSequence> triggerable = new HashMap<>();

    /**
     * Holds the stages not yet started. The one being played has already been polled into current.
     */
    private ArrayDeque<Queued> queue = new ArrayDeque<>();
    private Queued current;
    private AnimSequence currentSequence;
    /**
     * While set, this takes precedence over the state handler.
     */
    private AnimSequence triggered;

    private ClipLibrary library;
    private final StateHandler stateHandler;

    private State state = State.STOPPED;
    /**
     * Holds the seekTime at which the current clip or transition began. adjusted equals seekTime
     * minus tickOffset.
     */
    private double tickOffset;
    /**
     * Starts at -1 so the first poll passes. It then limits queue polling to once per seekTime.
     */
    private double lastPollTime = -1;
    private double transitionLength;
    private boolean needsReload;
    private boolean shouldResetTick;
    /**
     * Starts true so the very first transition resets the tick offset.
     */
    private boolean justStopped = true;
    private boolean justStartedTransition;

    /** When set, a transition may poll the next clip even if the adjusted tick is not zero. */
    boolean isJustStarting;

    // ---- Per-bone "region snapshot" storage --------------------------------
    // Captured each time a new clip starts, so the transition has values to
    // lerp FROM.
    private float[] savedRot = new float[0];
    private float[] savedPos = new float[0];
    private float[] savedScale = new float[0];
    private boolean[] hasSaved = new boolean[0];

    /**
     * Reused on every tick to avoid allocation. target holds one value per axis.
     */
    private final double[] scratch = new double[1];
    private final double[] target = new double[3];

    public AnimController(int transitionTicks, StateHandler stateHandler) {
        this.transitionLength = transitionTicks;
        this.stateHandler = stateHandler;
    }

    public AnimController triggerable(String key, AnimSequence sequence) {
        triggerable.put(key, sequence);
        return this;
    }

    public void setTransitionLength(double ticks) { this.transitionLength = ticks; }
    public double transitionLength() { return transitionLength; }
    public State state() { return state; }

    public AnimSequence currentSequence() { return currentSequence; }
    public AnimSequence triggeredSequence() { return triggered; }
    public String currentClipName() { return current == null ? null : current.clip().name(); }

    /** Makes the next {@link #setAnimation} rebuild the playback queue even for the same sequence. */
    public void forceAnimationReset() { this.needsReload = true; }
    /**
     * Only the state changes. The queue, current clip and sequence are kept.
     */
    public void stop() { this.state = State.STOPPED; }

    public boolean hasAnimationFinished() {
        return currentSequence != null && state == State.STOPPED;
    }

    /** Switch to the given sequence; stops if it is empty or one of its clips is missing. */
    public void setAnimation(AnimSequence sequence) {
        if (sequence == null || sequence.isEmpty()) {
            stop();
            return;
        }
        // Calling this every tick with an equal sequence does not restart it unless a reload was
        // forced.
        if (!needsReload && sequence.equals(currentSequence)) return;

        // library is only set by process(), so a call before the first process() stops playback
        // instead of queuing.
        ArrayDeque<Queued> built = library == null ? null : buildQueue(sequence);
        if (built == null) {
            stop();
            return;
        }
        this.queue = built;
        this.currentSequence = sequence;
        this.shouldResetTick = true;
        this.state = State.TRANSITIONING;
        this.justStartedTransition = true;
        this.needsReload = false;
    }

    /** Look up a triggerable animation by key and queue it for playback. */
    public boolean tryTriggerAnimation(String key) {
        AnimSequence sequence = triggerable.get(key);
        if (sequence == null) return false;
        this.triggered = sequence;
        // When not stopped, the trigger is picked up by handleAnimationState on the next
        // process().
        if (state == State.STOPPED) {
            this.state = State.TRANSITIONING;
            this.shouldResetTick = true;
            this.justStartedTransition = true;
        }
        return true;
    }

    /** Directly queue a sequence for playback. */
    public void triggerSequence(AnimSequence sequence) {
        if (sequence == null) return;
        this.triggered = sequence;
        if (state == State.STOPPED) {
            this.state = State.TRANSITIONING;
            this.shouldResetTick = true;
            this.justStartedTransition = true;
        }
    }

    /** Clear any currently-triggered overlay and let the main state handler take over. */
    public boolean stopTriggeredAnimation() {
        if (triggered == null) return false;
        // Force the next process() call to rebuild the queue from whatever sequence the state handler returns
        if (currentSequence == triggered) {
            current = null;
            currentSequence = null;
        }
        triggered = null;
        needsReload = true;
        return true;
    }

    /** Stop only if the key is null or names the currently triggered sequence. */
    public boolean stopTriggeredAnimation(String key) {
        // Identity comparison is used here. An unknown key yields null, which only matches when
        // nothing is triggered.
        if (key != null && triggerable.get(key) != triggered) return false;
        return stopTriggeredAnimation();
    }

    public AnimSequence triggerable(String key) { return triggerable.get(key); }

    private ArrayDeque<Queued> buildQueue(AnimSequence sequence) {
        ArrayDeque<Queued> built = new ArrayDeque<>();
        for (AnimStage stage : sequence.stages()) {
            // Wait stages are built locally from their tick count and are never looked up in the
            // library.
            AnimationClip clip = AnimationClip.WAIT_NAME.equals(stage.animation())
                    ? AnimationClip.waitFor(stage.waitTicks())
                    : library.get(stage.animation());
            if (clip == null) return null;  // missing clip — caller stops playback
            built.add(new Queued(clip, stage.loop()));
        }
        return built;
    }

    /**
     * Adjust the seek tick after a tick-offset reset (e.g., transition switch
     * or loop iteration that bumped the offset).
     */
    private double adjustTick(double seekTime) {
        // For example, with offset 100 and seek 112.5 this gives 12.5. Seeks earlier than the
        // offset clamp to 0.
        if (!shouldResetTick) return Math.max(seekTime - tickOffset, 0);
        // Only reset the offset when something is actually playing.
        if (state != State.STOPPED) {
            // While stopped, the offset is kept, but the flag is still cleared and 0 is returned.
            tickOffset = seekTime;
        }
        shouldResetTick = false;
        return 0;
    }

    private boolean handleAnimationState() {
        if (triggered != null) {
            if (currentSequence != triggered) {
                // Switching to a different triggered sequence: drop the current clip
                current = null;
            }
            setAnimation(triggered);
            // The sequence counts as finished only once it is current and the machine has stopped.
            if (!hasAnimationFinished()) return true;
            // Previous triggered animation complete — clear so the main StateHandler can take over
            triggered = null;
            // This forces a rebuild even if the handler returns the sequence that was playing
            // before the trigger.
            needsReload = true;
        }
        return stateHandler.handle(this);
    }

    /**
     * Process one tick of the state machine. Writes per-bone overrides into
     * the supplied {@link AnimInstance#chRot}/{@link AnimInstance#chPos}/
     * {@link AnimInstance#chScale} buffers and marks the corresponding
     * {@code chHas*} flags. Composition with the baseline pose is the
     * renderer's job — the controller only owns per-clip overrides.
     *
     * @param instance owned render-thread instance
     * @param model    target rig
     * @param library  clip lookup callback
     * @param seekTime absolute engine time in ticks
     */
    void process(AnimInstance instance, GeoModel model, ClipLibrary library, double seekTime) {
        this.library = library;
        ensureCapacity(model.boneCount());

        // For example, with transitionLength 5 and offset 100, seek 105 gives adjusted 5. The
        // machine switches to RUNNING with offset 105 and adjusted 0.
        double adjusted = adjustTick(seekTime);
        if (state == State.TRANSITIONING && adjusted >= transitionLength) {
            shouldResetTick = true;
            state = State.RUNNING;
            adjusted = adjustTick(seekTime);
        }

        // This may call setAnimation, which can replace the queue and change state and
        // shouldResetTick before the checks below.
        boolean play = handleAnimationState();
        if (!play || (current == null && queue.isEmpty())) {
            state = State.STOPPED;
            justStopped = true;
            return;
        }

        // The first process() after a new transition anchors the tick offset at this seekTime.
        if (justStartedTransition && (shouldResetTick || justStopped)) {
            justStopped = false;
            adjusted = adjustTick(seekTime);
            if (current == null) state = State.TRANSITIONING;
        } else if (current == null) {
            shouldResetTick = true;
            this.state = State.TRANSITIONING;
            this.justStartedTransition = true;
            this.needsReload = false;
            adjusted = adjustTick(seekTime);
        } else if (state != State.TRANSITIONING) {
            state = State.RUNNING;
        }

        if (state == State.RUNNING) {
            processCurrent(instance, model, adjusted, seekTime);
        } else if (state == State.TRANSITIONING) {
            // The next clip is polled at most once per seekTime, and only at the transition's
            // start unless isJustStarting is set. Snapshots are taken right after polling so the
            // blend has a start pose.
            if (lastPollTime != seekTime && (adjusted == 0 || isJustStarting)) {
                justStartedTransition = false;
                lastPollTime = seekTime;
                current = queue.poll();
                // When the queue is empty, nothing is written this tick.
                if (current == null) return;
                saveSnapshots(instance, model);
            }
            if (current != null) blendIn(instance, model, adjusted);
        }
    }

    private void processCurrent(AnimInstance instance, GeoModel model, double adjusted, double seekTime) {
        // This runs once the clip's end is reached. The loop type decides whether to advance,
        // restart or hold.
        if (adjusted >= current.clip().length()) {
            if (!shouldPlayAgain(current)) {
                // Next animation preview so we can blend in
                Queued next = queue.peek();
                if (next == null) {
                    this.state = State.STOPPED;
                    return;
                }
                this.state = State.TRANSITIONING;
                this.shouldResetTick = true;
                adjusted = adjustTick(seekTime);
                // The next clip becomes current immediately and is sampled at tick 0 in this call.
                // Later ticks handle it in the transitioning state, blending from the pose captured
                // here.
                current = queue.poll();
                saveSnapshots(instance, model);
            } else if (state != State.PAUSED) {
                this.shouldResetTick = true;
                adjusted = adjustTick(seekTime);
            }
        }

        AnimationClip clip = current.clip();
        BoneTrack[] tracks = clip.tracks();
        int[] indices = clip.boneIndices(model);

        for (int i = 0; i < tracks.length; i++) {
            int idx = indices[i];
            // A negative index marks a track whose bone is not in this model.
            if (idx < 0) continue;
            BoneTrack track = tracks[i];

            if (!track.rotation().isEmpty()) {
                // Each bone has three consecutive slots. For example, bone 4 writes entries 12 to
                // 14.
                track.rotation().sample(adjusted, instance.chRot, idx * 3, scratch);
                instance.chHasRot[idx] = true;
            }
            if (!track.position().isEmpty()) {
                track.position().sample(adjusted, instance.chPos, idx * 3, scratch);
                instance.chHasPos[idx] = true;
            }
            if (!track.scale().isEmpty()) {
                track.scale().sample(adjusted, instance.chScale, idx * 3, scratch);
                instance.chHasScale[idx] = true;
            }
        }

        if (transitionLength == 0 && shouldResetTick && state == State.TRANSITIONING) {
            current = queue.poll();
        }
    }

    private boolean shouldPlayAgain(Queued queued) {
        LoopType loop = queued.loop();
        // DEFAULT defers to the loop type baked into the clip.
        if (loop == LoopType.DEFAULT) loop = queued.clip().loop();

        switch (loop) {
            case LOOP:
                return true;
            case HOLD_ON_LAST_FRAME:
                // This is a side effect on the machine state, not just the return value.
                this.state = State.PAUSED;
                return true;
            default:
                return false;
        }
    }

    private void saveSnapshots(AnimInstance instance, GeoModel model) {
        AnimationClip clip = current.clip();
        int[] indices = clip.boneIndices(model);
        // Only bones the new clip animates are captured. hasSaved is never cleared, so a bone
        // stays marked once captured.
        for (int idx : indices) {
            if (idx < 0) continue;
            int o = idx * 3;
            System.arraycopy(instance.snapRot, o, savedRot, o, 3);
            System.arraycopy(instance.snapPos, o, savedPos, o, 3);
            System.arraycopy(instance.snapScale, o, savedScale, o, 3);
            hasSaved[idx] = true;
        }
    }

    /**
     * Blends each animated bone from its captured pose toward the clip's first keyframe over
     * transitionLength ticks.
     */
    private void blendIn(AnimInstance instance, GeoModel model, double adjusted) {
        AnimationClip clip = current.clip();
        BoneTrack[] tracks = clip.tracks();
        int[] indices = clip.boneIndices(model);

        for (int i = 0; i < tracks.length; i++) {
            int idx = indices[i];
            // Bones that were never captured have no start pose and get no blended override.
            if (idx < 0 || !hasSaved[idx]) continue;
            BoneTrack track = tracks[i];
            int o = idx * 3;

            if (!track.rotation().isEmpty()) {
                track.rotation().firstStart(target, 0, scratch);
                // Rotation channel values are offsets from rest. Convert the just-captured absolute pose back
                // to offset space before tweening towards the new animation's first offset.
                for (int a = 0; a < 3; a++) {
                    float start = savedRot[o + a] - instance.initRot[o + a];
                    instance.chRot[o + a] = Easing.LINEAR.apply(
                            null, adjusted, transitionLength, start, target[a]);
                }
                instance.chHasRot[idx] = true;
            }
            if (!track.position().isEmpty()) {
                track.position().firstStart(target, 0, scratch);
                for (int a = 0; a < 3; a++) {
                    // Position and scale use the saved values directly, with no rest-pose
                    // subtraction as is done for rotation.
                    instance.chPos[o + a] = Easing.LINEAR.apply(
                            null, adjusted, transitionLength, savedPos[o + a], target[a]);
                }
                instance.chHasPos[idx] = true;
            }
            if (!track.scale().isEmpty()) {
                track.scale().firstStart(target, 0, scratch);
                for (int a = 0; a < 3; a++) {
                    instance.chScale[o + a] = Easing.LINEAR.apply(
                            null, adjusted, transitionLength, savedScale[o + a], target[a]);
                }
                instance.chHasScale[idx] = true;
            }
        }
    }

    /**
     * Buffers only grow. Growing discards all saved snapshots and hasSaved flags. For example, 20
     * bones gives 60 floats per array.
     */
    void ensureCapacity(int bones) {
        if (hasSaved.length >= bones) return;
        savedRot = new float[bones * 3];
        savedPos = new float[bones * 3];
        savedScale = new float[bones * 3];
        hasSaved = new boolean[bones];
    }
}
