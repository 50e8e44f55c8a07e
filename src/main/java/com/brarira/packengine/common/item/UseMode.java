/*
 * Use-count modes; MULTIPLE with uses above one makes the item damageable.
 */
package com.brarira.packengine.common.item;

public enum UseMode {
    SINGLE_USE,
    MULTIPLE,
    INFINITE
}
