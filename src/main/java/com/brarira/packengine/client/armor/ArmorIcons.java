package com.brarira.packengine.client.armor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;
import com.brarira.packengine.api.PackEngineArmorClientApi;
import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.pack.definition.BakedIcon;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Draws a Geo armor model as its item icon.
 *
 * <p>Every placement is measured out of the model instead of tuned by eye: project the model's
 * cubes to the screen and fit the silhouette. The measurement goes through {@link #applyView}, the
 * same view the icon is drawn with.
 *
 * <p>The fit is measured once per item, with no wearer, and reused for every stack of it.
 */
public final class ArmorIcons {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Headroom kept inside the slot's square, so the model never runs to its edges. */
    private static final float MARGIN = 1.06F;

    /** A model's silhouette, flattened against the icon view's screen. */
    public record Fit(float centerX, float centerY, float half) {}

    /** What a model with no usable geometry measures to: remembered so it is not measured again. */
    private static final Fit NOTHING = new Fit(0.0F, 0.0F, -1.0F);

    /**
     * Items are compared by reference. Holds NOTHING for models that gave no fit, so those are not
     * measured again each frame.
     */
    private static final Map<Item, Fit> FITS = new IdentityHashMap<>();

    private ArmorIcons() {}

    /**
     * Frames what {@link PackEngineArmorRenderer#render} draws for the icon. Both the fit
     * measurement and the icon submission go through here. The armor's own turn comes from its
     * {@link BakedIcon}.
     */
    public static void applyView(PoseStack poseStack, PackEngineArmorItem armor) {
        BakedIcon view = armor.definition().bakedIcon();
        // Armor without a baked icon uses the default pitch and yaw.
        if (view == null) {
            view = BakedIcon.DEFAULT;
        }

        // Hooks layer on, see iconYaw.
        float yaw = view.yaw();
        for (ArmorRenderHook hook : PackEngineArmorClientApi.renderHooks()) {
            yaw += hook.iconYaw(armor.definition());
        }

        poseStack.mulPose(Axis.XP.rotationDegrees(view.pitch()));
        // Turn to face the viewer, flip x and y, then recentre.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F + yaw));
        // Together with the extra 180 degrees of yaw, this turns the model upright and facing the
        // screen.
        poseStack.scale(-1, -1, 1);
        poseStack.translate(0.0F, -1.5F, 0.0F);
    }

    /**
     * The fit for {@code item}, or null when its model gives none. Measured on first use and
     * cached until {@link #clear}.
     */
    @Nullable
    public static Fit fit(PackEngineArmorItem item) {
        Fit cached = FITS.get(item);
        if (cached != null) {
            // A negative half marks NOTHING, which callers see as null.
            return cached.half() > 0.0F ? cached : null;
        }
        Fit fit = measure(item);
        // Failures are cached too, so a broken model logs its error once rather than every frame.
        FITS.put(item, fit == null ? NOTHING : fit);
        return fit;
    }

    @Nullable
    private static Fit measure(PackEngineArmorItem item) {
        IconBounds bounds = new IconBounds();
        PoseStack poseStack = new PoseStack();
        applyView(poseStack, item);

        try {
            // Drawn through the same view into bounds, which records the projected extents.
            PackEngineArmorRenderer.drawIcon(new ItemStack(item), item.definition().renderAs(), poseStack, bounds);
        } catch (Exception e) {
            // A model that will not load must not take the others' icons with it.
            LOGGER.error("PackEngine: could not measure armor model for {}", item, e);
            return null;
        }
        if (bounds.isEmpty()) {
            return null;
        }

        // The square takes the larger side, keeping the aspect: 1.2 wide by 0.8 tall gives 1.2 *
        // 0.5 * 1.06 = 0.636.
        float half = Math.max(bounds.maxX - bounds.minX, bounds.maxY - bounds.minY) * 0.5F * MARGIN;
        // Written negated so that NaN is rejected as well; half <= 1.0E-4F would let it through.
        if (!(half > 1.0E-4F)) {
            return null;
        }
        return new Fit((bounds.minX + bounds.maxX) * 0.5F, (bounds.minY + bounds.maxY) * 0.5F, half);
    }

    /** The armor drawn as an item icon, scaled and centred by its measured fit. */
    public static void submit(ItemStack stack, PoseStack poseStack, SubmitNodeCollector collector, int light) {
        if (!(stack.getItem() instanceof PackEngineArmorItem item)) {
            return;
        }
        Fit fit = fit(item);
        if (fit == null) {
            return;
        }

        poseStack.pushPose();
        poseStack.translate(0.5F, 0.5F, 0.5F);
        // Centred and filling: 0.5 keeps the square inside the slot.
        float scale = 0.5F / fit.half();
        poseStack.scale(scale, scale, scale);
        // Move the silhouette's centre to the origin.
        poseStack.translate(-fit.centerX(), -fit.centerY(), 0.0F);
        // Applied last, innermost, because the fit was measured in this view's space.
        applyView(poseStack, item);
        // An icon has no wearer.
        PackEngineArmorRenderer.render(stack, null, item.definition().renderAs(), null,
                false, false, poseStack, collector, light, true);
        poseStack.popPose();
    }

    /** Drops cached icon fits. */
    public static void clear() {
        FITS.clear();
    }
}
