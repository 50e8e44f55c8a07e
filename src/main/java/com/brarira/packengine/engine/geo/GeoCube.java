package com.brarira.packengine.engine.geo;

/** Box of a baked Bedrock model (rotations in radians). */
public final class GeoCube {
    public final GeoQuad[] quads;

    /** Pivot, X pre-negated; zero when absent in JSON. */
    public final float pivotX;
    public final float pivotY;
    public final float pivotZ;

    /** Radians. */
    public final float rotX;
    public final float rotY;
    public final float rotZ;

    /** Box dimensions in pixels (1 block = 16). */
    public final double sizeX;
    public final double sizeY;
    public final double sizeZ;

    /**
     * Also decides which corners and which U direction the loader gave each quad.
     */
    public final boolean mirror;

    /** Cube inflate in blocks (pixels / 16); falls back to the bone inflate when the cube has none. */
    public final double inflate;

    GeoCube(GeoQuad[] quads,
            double pivotX, double pivotY, double pivotZ,
            double rotX, double rotY, double rotZ,
            double sizeX, double sizeY, double sizeZ,
            boolean mirror,
            double inflate
    ) {
        this.quads = quads;
        // Pivot and rotations are narrowed to float; sizes and inflate stay double.
        this.pivotX = (float) pivotX;
        this.pivotY = (float) pivotY;
        this.pivotZ = (float) pivotZ;
        this.rotX = (float) rotX;
        this.rotY = (float) rotY;
        this.rotZ = (float) rotZ;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.mirror = mirror;
        this.inflate = inflate;
    }

    /** Whether any rotation is applied to this cube. */
    public boolean hasRotation() {
        // Exact comparison is enough: an absent angle bakes to 0 or -0.0, and -0.0 == 0 is true.
        return rotX != 0 || rotY != 0 || rotZ != 0;
    }
}
