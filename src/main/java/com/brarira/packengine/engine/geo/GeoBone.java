package com.brarira.packengine.engine.geo;

/** Single bone of a baked Bedrock model (rotations in radians) with an int array of child indices. */
public final class GeoBone {
    public final String name;
    public final int index;
    public final int parent; // -1 = root

    /** Pivot, X pre-negated. */
    public final float pivotX;
    public final float pivotY;
    public final float pivotZ;

    /** Radians. */
    public final float rotX;
    public final float rotY;
    public final float rotZ;

    public final GeoCube[] cubes;
    /**
     * Returned by children() without a copy, so writes change the hierarchy; the loader fills it
     * after construction.
     */
    final int[] children;
    /**
     * Null when the bone JSON has no inflate; kept in pixels, while cubes store theirs in blocks.
     */
    public final Double inflate;
    public final boolean neverRender;

    GeoBone(String name, int index, int parent,
            float pivotX, float pivotY, float pivotZ,
            float rotX, float rotY, float rotZ,
            GeoCube[] cubes, int[] children,
            Double inflate,
            boolean neverRender
    ) {
        this.name = name;
        this.index = index;
        this.parent = parent;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
        this.cubes = cubes;
        this.children = children;
        this.inflate = inflate;
        this.neverRender = neverRender;
    }

    /** Child bone indices to traverse (allocation-free). */
    public int[] children() {
        return children;
    }

    /** Number of child bones. */
    public int childCount() {
        return children.length;
    }

    /** Global bone index of the {@code i}-th child. */
    public int child(int i) {
        // Valid for 0 to childCount() - 1; other values throw ArrayIndexOutOfBoundsException.
        return children[i];
    }
}
