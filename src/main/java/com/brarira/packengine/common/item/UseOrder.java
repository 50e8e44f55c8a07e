/*
 * Which of several use animations plays: durability-based order or random.
 */
package com.brarira.packengine.common.item;

public enum UseOrder {
    SEQUENTIAL,
    RANDOM
}
