/*
 * Defines the melee input payload that `TYPE` registers under the packengine:melee_attack id, with
 * a codec that writes the action.
 */
package com.brarira.packengine.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * A melee input reported to the server, its action sent as a single byte.
 */
public record MeleeAttackPayload(int action) implements class_8710 {

    public static final class_8710.class_9154<MeleeAttackPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("packengine", "melee_attack"));

    /**
     * Only the low byte of the action goes over the wire and readByte sign-extends it, so 200
     * arrives as -56.
     */
    public static final class_9139<class_2540, MeleeAttackPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> buf.method_52997(payload.action),
            buf -> new MeleeAttackPayload(buf.readByte()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Returns the shared TYPE instance, which links each payload to its id.
        return TYPE;
    }
}
