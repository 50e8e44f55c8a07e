/*
 * Holds one pose for a model in three flat float arrays for rotation, translation and scale, with
 * three entries per bone. reset must run first: it sizes the arrays to the model and seeds every
 * bone, either from the model's rest rotation or from another BonePose. The setters then overwrite
 * single bones, and the BonePose getters read them back using the same bone * 3 stride.
 */
package com.brarira.packengine.engine.anim;

import com.brarira.packengine.engine.geo.GeoBone;
import com.brarira.packengine.engine.geo.GeoModel;

/**
 * A {@link BonePose} backed by reusable per-bone arrays, three floats per bone and channel,
 * recycled rather than reallocated.
 */
public final class MutableBonePose implements BonePose {
    /**
     * Bone i's x, y and z sit at i * 3, i * 3 + 1 and i * 3 + 2. The arrays start empty, so any
     * access before reset throws ArrayIndexOutOfBoundsException.
     */
    private float[] rot = new float[0];
    private float[] pos = new float[0];
    private float[] scale = new float[0];

    /**
     * Grows the arrays to fit {@code model} if needed and fills every bone from {@code fromModel};
     * when that is null, each bone gets its rest rotation from the model, zero translation and
     * scale 1/1/1.
     */
    public MutableBonePose reset(GeoModel model, BonePose fromModel) {
        int count = model.boneCount();
        // The arrays only grow and are always replaced together, so checking rot alone is enough.
        // For example, 10 bones need 30 floats; a later 8-bone model reuses those 30 floats, and
        // entries 24 to 29 keep stale values.
        if (this.rot.length < count * 3) {
            this.rot = new float[count * 3];
            this.pos = new float[count * 3];
            this.scale = new float[count * 3];
        }
        for (int i = 0; i < count; i++) {
            int c = i * 3;
            if(fromModel == null) {
                GeoBone bone = model.bone(i);
                this.rot[c] = bone.rotX;
                this.rot[c + 1] = bone.rotY;
                this.rot[c + 2] = bone.rotZ;
                this.pos[c] = this.pos[c + 1] = this.pos[c + 2] = 0.0F;
                this.scale[c] = this.scale[c + 1] = this.scale[c + 2] = 1.0F;
            } else {
                // fromModel must answer for every index from 0 to count - 1.
                this.rot[c] = fromModel.rotX(i);
                this.rot[c + 1] = fromModel.rotY(i);
                this.rot[c + 2] = fromModel.rotZ(i);
                this.pos[c] = fromModel.posX(i);
                this.pos[c + 1] = fromModel.posY(i);
                this.pos[c + 2] = fromModel.posZ(i);
                this.scale[c] = fromModel.scaleX(i);
                this.scale[c + 1] = fromModel.scaleY(i);
                this.scale[c + 2] = fromModel.scaleZ(i);
            }
        }
        return this;
    }

    /**
     * Any index below the array capacity is accepted, even one past the current model's bone
     * count.
     */
    public void setRotation(int bone, float rx, float ry, float rz) {
        this.rot[bone * 3] = rx;
        this.rot[bone * 3 + 1] = ry;
        this.rot[bone * 3 + 2] = rz;
    }

    public void setPosition(int bone, float px, float py, float pz) {
        this.pos[bone * 3] = px;
        this.pos[bone * 3 + 1] = py;
        this.pos[bone * 3 + 2] = pz;
    }

    public void setScale(int bone, float sx, float sy, float sz) {
        this.scale[bone * 3] = sx;
        this.scale[bone * 3 + 1] = sy;
        this.scale[bone * 3 + 2] = sz;
    }

    @Override
    public float rotX(int bone) { return this.rot[bone * 3]; }

    @Override
    public float rotY(int bone) { return this.rot[bone * 3 + 1]; }

    @Override
    public float rotZ(int bone) { return this.rot[bone * 3 + 2]; }

    @Override
    public float posX(int bone) { return this.pos[bone * 3]; }

    @Override
    public float posY(int bone) { return this.pos[bone * 3 + 1]; }

    @Override
    public float posZ(int bone) { return this.pos[bone * 3 + 2]; }

    @Override
    public float scaleX(int bone) { return this.scale[bone * 3]; }

    @Override
    public float scaleY(int bone) { return this.scale[bone * 3 + 1]; }

    @Override
    public float scaleZ(int bone) { return this.scale[bone * 3 + 2]; }
}
