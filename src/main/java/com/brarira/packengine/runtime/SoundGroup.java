package com.brarira.packengine.runtime;

/**
 * Sound layer used for replacing or stopping an item-owned sound, so use start, interruption, and
 * equipment transitions can stop one another.
 */
public enum SoundGroup {
    /**
     * Ordinals are the mask bit positions and the byId ids, so reordering or inserting constants
     * changes their encoded values.
     */
    USE,
    EQUIP,
    UNEQUIP,
    ACTION;

    /**
     * Declared before the masks because static fields initialise in order, and ALL_MASK reads
     * VALUES.
     */
    private static final SoundGroup[] VALUES = values();

    /** The groups tied to the held item itself: use, equip, and action sounds. */
    public static final int HELD_MASK = mask(USE, EQUIP, ACTION);

    /** Every group at once, for a full stop. */
    public static final int ALL_MASK = mask(VALUES);

    public static SoundGroup byId(int id) {
        // Out-of-range ids fall back to USE rather than throwing.
        return id >= 0 && id < VALUES.length ? VALUES[id] : USE;
    }

    /** Packs the given groups into a bitmask (bit {@code ordinal()} per group). */
    public static int mask(SoundGroup... groups) {
        int mask = 0;
        // An int mask has room for at most 32 groups.
        for (SoundGroup group : groups) mask |= 1 << group.ordinal();
        return mask;
    }

    /** Whether this group is selected in {@code mask}. */
    public boolean inMask(int mask) {
        return (mask & (1 << ordinal())) != 0;
    }
}
