package com.brarira.packengine.engine.anim;

import com.brarira.packengine.engine.geo.GeoBone;
import com.brarira.packengine.engine.geo.GeoModel;

import java.util.Arrays;

/**
 * Per-bone pose buffers for one bound model. Bones the controller drives take the sampled values
 * each tick, and bones it stops driving ease back to the bind pose over BONE_RESET_TICKS.
 */
public final class AnimInstance implements BonePose {

    /** Ticks over which a bone that is no longer driven eases back to its bind pose. */
    public static final double BONE_RESET_TICKS = 5.0;

    private final AnimController controller;

    private GeoModel model;

    /** Current local transform; rotation is the animation delta added to the bind pose. */
    private float[] rot = new float[0];
    private float[] pos = new float[0];
    private float[] scale = new float[0];

    /** Bind-pose rotation, radians. */
    float[] initRot = new float[0];
    /** snapRot/Pos/Scale are the current state at the moment we stopped being driven. */
    float[] snapRot = new float[0];
    float[] snapPos = new float[0];
    float[] snapScale = new float[0];
    private boolean[] rotInProgress = new boolean[0];
    private boolean[] posInProgress = new boolean[0];
    private boolean[] scaleInProgress = new boolean[0];
    private double[] lastResetRot = new double[0];
    private double[] lastResetPos = new double[0];
    private double[] lastResetScale = new double[0];

    /**
     * Per-tick channel output. The has-flags are expected to be set during controller.process, are
     * read by tick, and are then cleared, so a bone counts as driven only for the tick it was
     * flagged in.
     */
    double[] chRot = new double[0];
    double[] chPos = new double[0];
    double[] chScale = new double[0];
    boolean[] chHasRot = new boolean[0];
    boolean[] chHasPos = new boolean[0];
    boolean[] chHasScale = new boolean[0];

    /**
     * -1 means the timeline has not been anchored yet.
     */
    private double firstTickTime = -1;
    private double lastUpdateTime;
    private double animTime;
    private boolean firstTick = true;

    public AnimInstance(AnimController controller) {
        this.controller = controller;
    }

    public AnimController controller() {
        return controller;
    }

    /** The model this instance is currently bound to, or {@code null}. */
    public GeoModel model() {
        return model;
    }

    /** Most recently sampled animation time, in ticks. */
    public double animTime() {
        return this.animTime;
    }

    /**
     * Advance one frame: bake the playing animations into the pose buffers.
     * Call this <em>before</em> the model renders the frame, so {@link #rotX}
     * and friends are up to date then.
     *
     * @param model        the model about to render
     * @param library      animations available to the controller
     * @param nowTicks     the tick counter (anchors the timeline)
     * @param partialTicks the in-tick frame fraction
     * @param paused       freeze the timeline — the animation holds its pose
     */
    public void animate(GeoModel model, AnimController.ClipLibrary library,
                        double nowTicks, double partialTicks, boolean paused) {
        // Compared by reference: any other model instance rebuilds every buffer and resets the
        // pose.
        if (model != this.model) bind(model);

        if (this.firstTickTime == -1) this.firstTickTime = nowTicks + partialTicks;
        // partialTicks only enters the anchor, so frameTime changes only when nowTicks does.
        // Example: first call at 100 + 0.4 anchors at 100.4, and nowTicks 101 gives 0.6. Later
        // frames within the same tick return early below.
        double frameTime = nowTicks - this.firstTickTime;
        // The same frame time is only processed once.
        if (!this.firstTick && frameTime == this.lastUpdateTime) return;
        // While paused, lastUpdateTime is not advanced, so each new tick still reaches tick() with
        // the frozen animTime.
        if (!paused) {
            this.lastUpdateTime = frameTime;
            this.animTime = frameTime;
        }

        // The bone-reset fades use animTime too, so they also stop while paused.
        tick(library, this.animTime);
    }

    /** (Re)bind to a fresh model — new bind pose, arrays sized to its bones. */
    private void bind(GeoModel model) {
        this.model = model;
        int n = model.boneCount(), n3 = n * 3;

        this.rot = new float[n3];
        this.pos = new float[n3];
        this.scale = new float[n3];

        this.initRot = new float[n3];
        this.snapRot = new float[n3];
        this.snapPos = new float[n3];
        this.snapScale = new float[n3];

        this.rotInProgress = new boolean[n];
        this.posInProgress = new boolean[n];
        this.scaleInProgress = new boolean[n];

        this.lastResetRot = new double[n];
        this.lastResetPos = new double[n];
        this.lastResetScale = new double[n];

        this.chRot = new double[n3];
        this.chPos = new double[n3];
        this.chScale = new double[n3];
        this.chHasRot = new boolean[n];
        this.chHasPos = new boolean[n];
        this.chHasScale = new boolean[n];

        for (int i = 0; i < n; i++) {
            GeoBone bone = model.bone(i);
            this.initRot[i * 3] = bone.rotX;
            this.initRot[i * 3 + 1] = bone.rotY;
            this.initRot[i * 3 + 2] = bone.rotZ;
        }

        // Rest pose: rotation = bind pose, offset/scale = identity.
        System.arraycopy(this.initRot, 0, this.rot, 0, n3);
        System.arraycopy(this.initRot, 0, this.snapRot, 0, n3);
        for (int i = 0; i < n3; i++) {
            this.pos[i] = 0.0F;
            this.snapPos[i] = 0.0F;
            this.scale[i] = 1.0F;
            this.snapScale[i] = 1.0F;
        }
        // Starting as in-progress makes a bone left undriven on the first tick stamp its reset
        // time then. It then fades from its rest values to the same rest values, so it does not
        // move.
        for (int i = 0; i < n; i++) {
            this.rotInProgress[i] = true;
            this.posInProgress[i] = true;
            this.scaleInProgress[i] = true;
        }

        this.controller.forceAnimationReset();
    }

    /** Sample every bone from the controller, apply it, and rebase. */
    private void tick(AnimController.ClipLibrary library, double currentTick) {
        int n = this.model.boneCount();
        // firstTick is never set back by bind, so this is true only on the first tick after
        // construction.
        this.controller.isJustStarting = this.firstTick;
        this.controller.process(this, this.model, library, currentTick);

        for (int i = 0; i < n; i++) {
            int b = i * 3;

            // --- rotation ---
            if (this.chHasRot[i]) {
                for (int j = 0; j < 3; j++) {
                    // The sampled rotation is a delta on top of the bind pose. snapRot follows it
                    // so a later fade starts from the last driven value.
                    this.rot[b + j] = (float) this.chRot[b + j] + this.initRot[b + j];
                    this.snapRot[b + j] = this.rot[b + j];
                }
                this.rotInProgress[i] = true;
            } else {
                // The first undriven tick stamps the fade start. Example: stamped at 12, t is 0.4
                // at 14 and clamps to 1 from 17 on.
                if (this.rotInProgress[i]) {
                    this.rotInProgress[i] = false;
                    this.lastResetRot[i] = currentTick;
                }
                double t = Math.min((currentTick - this.lastResetRot[i]) / BONE_RESET_TICKS, 1.0);
                float x = this.snapRot[b], y = this.snapRot[b + 1], z = this.snapRot[b + 2];
                // An axis sitting on a full turn snaps straight to the bind pose.
                if (t == 0.0) {
                    // This only runs on the stamping tick. One axis snapping sets t to 1, so all
                    // three axes of the bone jump to the bind pose.
                    if (x != this.initRot[b] && completedTurn(x)) {
                        x = this.initRot[b];
                        t = 1.0;
                    }
                    if (y != this.initRot[b + 1] && completedTurn(y)) {
                        y = this.initRot[b + 1];
                        t = 1.0;
                    }
                    if (z != this.initRot[b + 2] && completedTurn(z)) {
                        z = this.initRot[b + 2];
                        t = 1.0;
                    }
                }
                this.rot[b] = (float) Easing.lerp(x, this.initRot[b], t);
                this.rot[b + 1] = (float) Easing.lerp(y, this.initRot[b + 1], t);
                this.rot[b + 2] = (float) Easing.lerp(z, this.initRot[b + 2], t);
                // Once the fade ends, snap holds the bind pose, so later ticks keep returning it.
                if (t >= 1.0) System.arraycopy(this.rot, b, this.snapRot, b, 3);
            }

            // --- position ---
            if (this.chHasPos[i]) {
                for (int j = 0; j < 3; j++) {
                    this.pos[b + j] = (float) this.chPos[b + j];
                    this.snapPos[b + j] = this.pos[b + j];
                }
                this.posInProgress[i] = true;
            } else {
                if (this.posInProgress[i]) {
                    this.posInProgress[i] = false;
                    this.lastResetPos[i] = currentTick;
                }
                // Position fades to a zero offset, on the same schedule as rotation.
                double t = Math.min((currentTick - this.lastResetPos[i]) / BONE_RESET_TICKS, 1.0);
                for (int j = 0; j < 3; j++)
                    this.pos[b + j] = (float) Easing.lerp(this.snapPos[b + j], 0.0, t);
                if (t >= 1.0) System.arraycopy(this.pos, b, this.snapPos, b, 3);
            }

            // --- scale ---
            if (this.chHasScale[i]) {
                for (int j = 0; j < 3; j++) {
                    this.scale[b + j] = (float) this.chScale[b + j];
                    this.snapScale[b + j] = this.scale[b + j];
                }
                this.scaleInProgress[i] = true;
            } else {
                if (this.scaleInProgress[i]) {
                    this.scaleInProgress[i] = false;
                    this.lastResetScale[i] = currentTick;
                }
                // Scale fades to 1 on every axis.
                double t = Math.min((currentTick - this.lastResetScale[i]) / BONE_RESET_TICKS, 1.0);
                for (int j = 0; j < 3; j++)
                    this.scale[b + j] = (float) Easing.lerp(this.snapScale[b + j], 1.0, t);
                if (t >= 1.0) System.arraycopy(this.scale, b, this.snapScale, b, 3);
            }
        }

        Arrays.fill(this.chHasRot, false);
        Arrays.fill(this.chHasPos, false);
        Arrays.fill(this.chHasScale, false);

        this.firstTick = false;
    }

    /**
     * Fractional turns count as complete when zero, or when just short of a whole turn, with a
     * tolerance of 0.026 per turn. Example: 6.2 rad is 0.987 turns, leaving 0.0132 < 0.0257, so
     * true; 6.4 rad (1.019 turns) is false.
     */
    private static boolean completedTurn(float angle) {
        float turns = Math.abs(angle / (float) (Math.PI * 2));
        float partial = 1.0F - (turns - (int) turns);
        return partial == 1.0F || partial < 0.026 * turns;
    }

    // -------------------------------------------------------------------
    // BonePose — absolute local transforms for the render pipeline
    // -------------------------------------------------------------------

    @Override
    public float rotX(int index) {
        // Bone i uses slots 3i to 3i+2 of each buffer. Before the first bind the buffers are
        // empty, so any index throws.
        return this.rot[index * 3];
    }

    @Override
    public float rotY(int index) {
        return this.rot[index * 3 + 1];
    }

    @Override
    public float rotZ(int index) {
        return this.rot[index * 3 + 2];
    }

    @Override
    public float posX(int index) {
        return this.pos[index * 3];
    }

    @Override
    public float posY(int index) {
        return this.pos[index * 3 + 1];
    }

    @Override
    public float posZ(int index) {
        return this.pos[index * 3 + 2];
    }

    @Override
    public float scaleX(int index) {
        return this.scale[index * 3];
    }

    @Override
    public float scaleY(int index) {
        return this.scale[index * 3 + 1];
    }

    @Override
    public float scaleZ(int index) {
        return this.scale[index * 3 + 2];
    }

    /** Animation-only rotation delta, without the bind pose. */
    public float animRotX(int index) {
        // This is the delta without the bind pose; it shrinks to 0 while a bone fades back.
        return this.rot[index * 3] - this.initRot[index * 3];
    }

    public float animRotY(int index) {
        return this.rot[index * 3 + 1] - this.initRot[index * 3 + 1];
    }

    public float animRotZ(int index) {
        return this.rot[index * 3 + 2] - this.initRot[index * 3 + 2];
    }
}
