package com.brarira.packengine.client.armor;

import com.brarira.packengine.common.armor.PackEngineArmorItem;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5602;
import net.minecraft.class_572;
import net.minecraft.class_630;

import org.jetbrains.annotations.Nullable;

/**
 * Humanoid armor model for a Pack Engine armor item. {@link #prepare} supplies the entity and stack to
 * render; {@link #method_2828} renders the worn piece and then resets the parts' scale.
 */
public class PackEngineArmorModel extends class_572<class_1309> {
    private final PackEngineArmorItem item;
    /**
     * Starts empty, so a render before prepare draws nothing.
     */
    private class_1799 stack = class_1799.field_8037;
    @Nullable
    private class_1309 entity;

    public PackEngineArmorModel(PackEngineArmorItem item) {
        super(class_310.method_1551().method_31974().method_32072(class_5602.field_27579));
        this.item = item;
    }

    /** Sets the entity and stack for the next render; returns this model. */
    public PackEngineArmorModel prepare(class_1309 entity, class_1799 stack) {
        // These stay set after rendering; call prepare before each render or the previous entity
        // and stack are reused.
        this.entity = entity;
        this.stack = stack;
        return this;
    }

    @Override
    public void method_2828(class_4587 poseStack, class_4588 buffer, int light, int overlay, int color) {
        // Draws nothing when unprepared, when the stack is empty, or when it holds an item other
        // than the one this model was built for.
        if (entity == null || stack.method_7960() || stack.method_7909() != item) {
            return;
        }
        PackEngineArmorRenderer.renderWorn(stack, entity, item.definition().renderAs(), this, poseStack, light);
        // Scales are reset after rendering so values left on these parts by renderWorn do not
        // carry into the next use of this model.
        resetScale(field_3398);
        resetScale(field_3394);
        resetScale(field_3391);
        resetScale(field_3401);
        resetScale(field_27433);
        resetScale(field_3392);
        resetScale(field_3397);
    }

    /** Restores the part's scale to 1 on every axis. */
    private static void resetScale(class_630 part) {
        part.field_37938 = 1f;
        part.field_37939 = 1f;
        part.field_37940 = 1f;
    }
}
