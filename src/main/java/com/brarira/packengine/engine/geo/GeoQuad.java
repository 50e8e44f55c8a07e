package com.brarira.packengine.engine.geo;

/** One face of a Bedrock cube. */
public final class GeoQuad {
    /** 4 corners x 3 coordinates. */
    public final float[] positions;

    /** Interleaved u,v per corner, normalized by the texture size. */
    public final float[] uvs;

    /** Face normal; X is flipped for mirrored cubes. */
    public final float normalX;
    public final float normalY;
    public final float normalZ;

    /**
     * Arrays are kept as passed; corner i uses positions i*3..i*3+2 and uvs i*2..i*2+1.
     */
    GeoQuad(float[] positions, float[] uvs, float normalX, float normalY, float normalZ) {
        this.positions = positions;
        this.uvs = uvs;
        this.normalX = normalX;
        this.normalY = normalY;
        this.normalZ = normalZ;
    }
}
