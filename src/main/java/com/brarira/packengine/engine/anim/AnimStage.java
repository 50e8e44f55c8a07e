package com.brarira.packengine.engine.anim;

/** One step in an {@link AnimSequence}. */
public record AnimStage(String animation, LoopType loop, int waitTicks) {
}
