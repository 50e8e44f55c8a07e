package com.brarira.packengine.common.item;

/**
 * Only CONSUMABLE and DEVICE start a use in PackEngineItem; the other types keep vanilla use
 * behaviour.
 */
public enum ItemType {
    CONSUMABLE,
    DEVICE,
    EQUIPPABLE,
    /** Deprecated spelling of {@link #EQUIPPABLE}. */
    @Deprecated
    EQUIPABLE
}
