// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem: only the members PackEngine calls.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/** The current model-view and projection matrices, which the host sets for a frame. */
public final class RenderSystem {
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();

    private RenderSystem() {
    }

    public static Matrix4fc getModelViewMatrix() {
        return MODEL_VIEW;
    }

    public static Matrix4fc getProjectionMatrix() {
        return PROJECTION;
    }

    public static void setModelViewMatrix(Matrix4fc matrix) {
        MODEL_VIEW.set(matrix);
    }

    public static void setProjectionMatrix(Matrix4fc matrix) {
        PROJECTION.set(matrix);
    }
}
