package com.brarira.packengine.client.anim;

/**
 * Tracks which avatar, if any, is being rendered right now. Thread-unsafe but main-thread-only.
 */
public final class RenderHolder {
    /** No avatar being rendered. */
    public static final int NONE = Integer.MIN_VALUE;

    /**
     * A single slot. A nested set overwrites the outer value, and clear does not restore it.
     */
    private static int current = NONE;

    private RenderHolder() {}

    /** The avatar being rendered, or {@link #NONE}. */
    public static int current() {
        return current;
    }

    /** Marks {@code entityId} as the avatar being rendered, or {@link #NONE} to clear. */
    public static void set(int entityId) {
        // Any int is stored as is. An id equal to NONE reads as no avatar.
        current = entityId;
    }

    /** Clears the rendered avatar. */
    public static void clear() {
        current = NONE;
    }
}
