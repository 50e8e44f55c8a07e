/*
 * Holds one baked animation: its name, length in ticks, loop mode and per-bone tracks, and answers
 * per-channel samples looked up by bone name. Each sample scans the tracks in order and delegates
 * to Channel.sample, which writes three axis values. A separate cache maps the tracks to a model's
 * bone indices.
 */
package com.brarira.packengine.engine.anim;

import com.brarira.packengine.engine.geo.GeoModel;

/** A named Bedrock animation resolved to concrete tick-domain tracks. */
public final class AnimationClip {

    /** Reserved name for {@link AnimStage} wait padding. */
    public static final String WAIT_NAME = "internal.wait";

    private static final BoneTrack[] NO_TRACKS = new BoneTrack[0];

    private final String name;
    private final double length;
    private final LoopType loop;
    private final BoneTrack[] tracks;
    /**
     * Single-slot cache for boneIndices, keyed by the identity of the model it was built for.
     */
    private GeoModel boundModel; private int[] boundIndices;

    public AnimationClip(String name, double length, LoopType loop, BoneTrack[] tracks) {
        this.name = name;
        this.length = length;
        this.loop = loop;
        this.tracks = tracks;
    }

    /**
     * Wait padding: a clip with no tracks whose only content is its length, so sampling any bone
     * returns false.
     */
    public static AnimationClip waitFor(double ticks) {
        return new AnimationClip(WAIT_NAME, ticks, LoopType.PLAY_ONCE, NO_TRACKS);
    }

    public String name() {
        return this.name;
    }

    public double length() {
        return this.length;
    }

    public LoopType loop() {
        return this.loop;
    }

    public BoneTrack[] tracks() {
        return this.tracks;
    }

    /**
     * The table is rebuilt whenever a different model instance is passed, so alternating between
     * two models rebuilds it on every switch; entry i is the index of tracks[i]'s bone.
     */
    int[] boneIndices(GeoModel model) {
        int[] indices = this.boundIndices;
        if (this.boundModel == model && indices != null) return indices;
        indices = new int[this.tracks.length];
        for (int i = 0; i < this.tracks.length; i++) {
            indices[i] = model.boneIndex(this.tracks[i].bone());
        }
        this.boundIndices = indices;
        this.boundModel = model;
        return indices;
    }

    /** Sample rotation track for {@code bone} at {@code tick}; false if absent. */
    public boolean sampleRotation(String bone, double tick, double[] out) {
        for (BoneTrack track : this.tracks) {
            // The first track that names the bone and has a non-empty rotation wins; out needs
            // room for three values starting at index 0.
            if (!track.bone().equals(bone) || track.rotation().isEmpty()) continue;
            track.rotation().sample(tick, out, 0, new double[1]);
            return true;
        }
        return false;
    }

    /** As {@link #sampleRotation} but for the position channel. */
    public boolean samplePosition(String bone, double tick, double[] out) {
        for (BoneTrack track : this.tracks) {
            if (!track.bone().equals(bone) || track.position().isEmpty()) continue;
            track.position().sample(tick, out, 0, new double[1]);
            return true;
        }
        return false;
    }

    /** As {@link #sampleRotation} but for the scale channel. */
    public boolean sampleScale(String bone, double tick, double[] out) {
        for (BoneTrack track : this.tracks) {
            if (!track.bone().equals(bone) || track.scale().isEmpty()) continue;
            track.scale().sample(tick, out, 0, new double[1]);
            return true;
        }
        return false;
    }
}
