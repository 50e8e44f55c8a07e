package com.brarira.packengine.engine.anim;

/**
 * Per-bone local transform consumed by the render pipeline each frame.
 */
public interface BonePose {

    /**
     * bone is the model's bone index; rotations are in radians.
     */
    float rotX(int bone);

    float rotY(int bone);

    float rotZ(int bone);

    float posX(int bone);

    float posY(int bone);

    float posZ(int bone);

    float scaleX(int bone);

    float scaleY(int bone);

    float scaleZ(int bone);
}
