package com.brarira.packengine.client.hands;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;

/**
 * One resolved arm: where its hand is, how it is oriented, and how far it is
 * shortened (when the hand is closer to the shoulder than a full arm).
 *
 * @param at the world-space hand point
 * @param basis orthonormal basis: +Y along the direction hand-to-shoulder
 * @param length the arm's scale along its length, as a fraction of the full arm
 * @param left which hand
 */
public record WorldArm(
        Vec3 at,
        Matrix3f basis,
        float length,
        boolean left
) {
}
