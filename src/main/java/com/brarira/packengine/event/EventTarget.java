/*
 * Chooses whether an action hits the player or the entity they interacted with.
 */
package com.brarira.packengine.event;

public enum EventTarget {
    SELF,
    INTERACTED
}
