package com.brarira.packengine.client;

import com.brarira.packengine.common.item.PackEngineItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;

/**
 * Decides whether the first-person view should stop bobbing: true when the held main-hand or offhand
 * {@link PackEngineItem}, or a stack from any registered source, opts out of bobbing.
 */
public final class ViewBob {
    /**
     * Copy-on-write lets suppressed() iterate while sources are added, without locking.
     */
    private static final List<Supplier<class_1799>> SOURCES = new CopyOnWriteArrayList<>();

    private ViewBob() {
    }

    /** Registers an extra stack to check besides the player's hands. */
    static void addSource(Supplier<class_1799> condition) {
        SOURCES.add(condition);
    }

    public static boolean suppressed() {
        class_1657 player = class_310.method_1551().field_1724;
        if (player == null) return false;
        // The hands are checked before the registered sources; the first stack that opts out wins.
        if (still(player.method_6047()) || still(player.method_6079())) {
            return true;
        }
        for (Supplier<class_1799> s : SOURCES) {
            if (still(s.get())) return true;
        }
        return false;
    }

    private static boolean still(class_1799 stack) {
        // A null stack or any item that is not a PackEngineItem never suppresses bobbing.
        return stack != null && stack.method_7909() instanceof PackEngineItem item
                && !item.getDefinition().viewBobbing();
    }
}
