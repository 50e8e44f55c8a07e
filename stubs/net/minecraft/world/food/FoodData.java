// Stand-in for Minecraft's net.minecraft.world.food.FoodData: a player's food level (0..20) and saturation.
package net.minecraft.world.food;

import net.minecraft.util.Mth;

public class FoodData {
    public static final int MAX_FOOD = 20;

    private int foodLevel = MAX_FOOD;
    private float saturationLevel = 5.0F;

    /** Eats {@code nutrition} with the given saturation modifier (saturation gained = nutrition * modifier * 2). */
    public void eat(int nutrition, float saturationModifier) {
        add(nutrition, nutrition * saturationModifier * 2.0F);
    }

    private void add(int nutrition, float saturation) {
        foodLevel = Mth.clamp(nutrition + foodLevel, 0, MAX_FOOD);
        saturationLevel = Mth.clamp(saturation + saturationLevel, 0.0F, (float) foodLevel);
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setSaturation(float saturationLevel) {
        this.saturationLevel = saturationLevel;
    }

    public boolean needsFood() {
        return foodLevel < MAX_FOOD;
    }
}
