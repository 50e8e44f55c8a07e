/*
 * Swaps the model drawn for an item in method_51425. When the model local is stored, the stack's
 * item is looked up in PackEngineFabricClient.ICON_MODELS, and the model loaded under that id
 * takes its place. An empty stack, an item with no entry, or a null model keeps the original.
 */
package com.brarira.packengine.fabric.mixin;

import com.brarira.packengine.fabric.PackEngineFabricClient;

import net.minecraft.class_1087;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Draws the registered icon model of an item rendered in a GUI in place of its
 * normal model, when one is registered and loaded.
 */
@Mixin(class_332.class)
public abstract class GuiGraphicsIconMixin {

    /**
     * The returned value is what gets stored, so returning model unchanged leaves the draw as it
     * was.
     */
    @ModifyVariable(
            method = "method_51425(Lnet/minecraft/class_1309;Lnet/minecraft/class_1937;Lnet/minecraft/class_1799;IIII)V",
            at = @At("STORE"))
    private class_1087 packengine$guiIcon(class_1087 model, class_1309 entity, class_1937 level, class_1799 stack, int x, int y, int seed, int guiOffset) {
        if (stack.method_7960()) {
            return model;
        }
        class_2960 icon = PackEngineFabricClient.ICON_MODELS.get(stack.method_7909());
        if (icon == null) {
            return model;
        }
        class_1087 replacement = class_310.method_1551()
                .method_1554().getModel(icon);
        return replacement == null ? model : replacement;
    }
}
