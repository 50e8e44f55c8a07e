package com.brarira.packengine.engine.anim;

/** Three independent channels for one bone. */
public record BoneTrack(String bone, Channel rotation, Channel position, Channel scale) {
}
