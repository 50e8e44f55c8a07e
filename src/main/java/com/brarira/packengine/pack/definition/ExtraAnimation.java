/*
 * Names an extra animation together with its duration and the events it fires.
 */
package com.brarira.packengine.pack.definition;

import com.brarira.packengine.event.AnimationEvent;

import java.util.List;

public record ExtraAnimation(String name, String animation, int duration, List<AnimationEvent> events) {
}
