/*
 * Builds an ordered list of playback stages through chained calls that start from begin(); each
 * then* call appends one AnimStage and returns the same builder. Stages differ only in loop type,
 * and waits use the reserved wait name with PLAY_ONCE and a tick count. Two sequences are equal
 * when their stage lists match.
 */
package com.brarira.packengine.engine.anim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Composable playback chains. */
public final class AnimSequence {

    private final List<AnimStage> stages = new ArrayList<>();

    private AnimSequence() {
    }

    public static AnimSequence begin() {
        return new AnimSequence();
    }

    public AnimSequence thenPlay(String animation) {
        this.stages.add(new AnimStage(animation, LoopType.DEFAULT, 0));
        return this;
    }

    public AnimSequence thenLoop(String animation) {
        this.stages.add(new AnimStage(animation, LoopType.LOOP, 0));
        return this;
    }

    public AnimSequence thenPlayAndHold(String animation) {
        this.stages.add(new AnimStage(animation, LoopType.HOLD_ON_LAST_FRAME, 0));
        return this;
    }

    public AnimSequence thenWait(int ticks) {
        this.stages.add(new AnimStage(AnimationClip.WAIT_NAME, LoopType.PLAY_ONCE, ticks));
        return this;
    }

    public List<AnimStage> stages() {
        // Read-only view over the live list, so stages added by later then* calls show through it.
        return Collections.unmodifiableList(this.stages);
    }

    public boolean isEmpty() {
        return this.stages.isEmpty();
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof AnimSequence other && this.stages.equals(other.stages));
    }

    @Override
    public int hashCode() {
        return this.stages.hashCode();
    }
}
