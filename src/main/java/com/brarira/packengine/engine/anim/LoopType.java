package com.brarira.packengine.engine.anim;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * How an animation plays once its timeline ends.
 */
public enum LoopType {
    DEFAULT,
    PLAY_ONCE,
    HOLD_ON_LAST_FRAME,
    LOOP;

    /**
     * Translates a JSON {@code "loop"} value into a {@link LoopType}: a boolean ({@code true} means
     * loop, {@code false} means play once) or one of the strings {@code "loop"},
     * {@code "hold_on_last_frame"}, {@code "default"}. Anything else means play once.
     */
    public static LoopType fromJson(JsonElement e) {
        // Null, numbers and other JSON types fall through to play once, since instanceof is false
        // for null.
        if(e instanceof JsonPrimitive prim && prim.isBoolean()) return prim.getAsBoolean() ? LOOP : PLAY_ONCE;
        else if(e instanceof JsonPrimitive prim && prim.isString()) {
            // Matching is case-sensitive, so "LOOP" also means play once.
            return switch(prim.getAsString()) {
                case "loop" -> LOOP;
                case "hold_on_last_frame" -> HOLD_ON_LAST_FRAME;
                case "default" -> DEFAULT;
                default -> PLAY_ONCE;
            };
        }

        return PLAY_ONCE;
    }
}
