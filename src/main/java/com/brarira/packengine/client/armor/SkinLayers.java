package com.brarira.packengine.client.armor;

import com.brarira.packengine.api.PackEngineArmorClientApi;
import com.brarira.packengine.client.geo.GeoAssets;
import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.engine.geo.GeoBone;
import com.brarira.packengine.engine.geo.GeoModel;
import com.brarira.packengine.pack.definition.ArmorDefinition.SkinRegion;

import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Hides a player's own skin layers where the armor they wear asks for it and its model covers
 * that region.
 *
 * <p>What an item covers is read out of its model rather than listed by hand: every cube under a
 * player-part bone sits where that part sits on the skin. The mapping runs root to leaf, so a bone
 * inherits the region of the part it sits under.
 *
 * <p>Only sets visibility flags on the {@link AvatarRenderState}: nothing of the player is
 * built or drawn here.
 */
public final class SkinLayers {
    /** Geo player-part bone names and the skin region each belongs to. */
    private static final Map<String, SkinRegion> BONE_REGIONS = Map.ofEntries(
            Map.entry("bipedHead", SkinRegion.HEAD), Map.entry("armorHead", SkinRegion.HEAD),
            Map.entry("bipedBody", SkinRegion.CHEST), Map.entry("armorBody", SkinRegion.CHEST),
            Map.entry("bipedRightArm", SkinRegion.CHEST), Map.entry("armorRightArm", SkinRegion.CHEST),
            Map.entry("bipedLeftArm", SkinRegion.CHEST), Map.entry("armorLeftArm", SkinRegion.CHEST),
            Map.entry("bipedRightLeg", SkinRegion.LEGS), Map.entry("armorRightLeg", SkinRegion.LEGS),
            Map.entry("armorRightBoot", SkinRegion.LEGS), Map.entry("bipedLeftLeg", SkinRegion.LEGS),
            Map.entry("armorLeftLeg", SkinRegion.LEGS), Map.entry("armorLeftBoot", SkinRegion.LEGS));

    /**
     * The four worn armor slots. Other places an armor can be worn reach hide only through
     * registered WornStacks.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /**
     * Keyed by item reference and computed once per item until clearCache, so a model reloaded
     * later is not re-read. A model missing at first use stays cached as empty coverage.
     */
    private static final Map<Item, Set<SkinRegion>> COVERAGE = new IdentityHashMap<>();

    private SkinLayers() {}

    /** Drops cached coverage. */
    public static void clearCache() {
        COVERAGE.clear();
    }

    /** Unions every worn piece's hidden regions and switches off the skin layers in them. */
    public static void hide(LivingEntity entity, AvatarRenderState state) {
        // An EnumSet, so regions repeated by several pieces collapse into one.
        Set<SkinRegion> hidden = EnumSet.noneOf(SkinRegion.class);
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            addHiddenBy(entity.getItemBySlot(slot), hidden);
        }
        for (PackEngineArmorClientApi.WornStacks worn : PackEngineArmorClientApi.wornStacks()) {
            worn.collect(entity, stack -> addHiddenBy(stack, hidden));
        }
        // Registered rules can hide further regions on players.
        if (entity instanceof Player player) {
            // Rules add regions directly, with no coverage check against any model.
            for (PackEngineArmorClientApi.SkinLayerRule rule : PackEngineArmorClientApi.skinLayerRules()) {
                rule.addHidden(player, hidden);
            }
        }
        // Flags are only ever switched off here, never back on, so an empty set leaves the state
        // untouched.
        if (hidden.isEmpty()) {
            return;
        }

        if (hidden.contains(SkinRegion.HEAD)) {
            state.showHat = false;
        }
        // Arm bones map to CHEST, so the sleeves go with the jacket.
        if (hidden.contains(SkinRegion.CHEST)) {
            state.showJacket = false;
            state.showLeftSleeve = false;
            state.showRightSleeve = false;
        }
        // Boot bones map to LEGS, so boots alone hide the pants.
        if (hidden.contains(SkinRegion.LEGS)) {
            state.showLeftPants = false;
            state.showRightPants = false;
        }
    }

    private static void addHiddenBy(ItemStack stack, Set<SkinRegion> out) {
        if (!(stack.getItem() instanceof PackEngineArmorItem armor)) {
            return;
        }
        Set<SkinRegion> wanted = armor.definition().hideSkinLayer();
        if (wanted.isEmpty()) {
            return;
        }
        // A region is hidden only when it is both asked for and covered. Asking for HEAD on a
        // model with no head cubes does nothing.
        for (SkinRegion region : coverage(armor)) {
            if (wanted.contains(region)) {
                out.add(region);
            }
        }
    }

    /** Where this piece's cubes sit on the skin, from the Geo model's bone hierarchy. */
    private static Set<SkinRegion> coverage(PackEngineArmorItem armor) {
        return COVERAGE.computeIfAbsent(armor, item -> {
            Set<SkinRegion> regions = EnumSet.noneOf(SkinRegion.class);
            // A missing model yields empty coverage, and that empty set is what gets cached.
            GeoModel model = GeoAssets.model(armor.definition().model());
            if (model != null) {
                for (int root : model.roots()) {
                    collect(model, root, null, regions);
                }
            }
            return regions;
        });
    }

    /**
     * Walks root to leaf, carrying each part's region down to the bones under it.
     *
     * <p>Only cube-carrying bones contribute.
     */
    private static void collect(GeoModel model, int index, @Nullable SkinRegion inherited, Set<SkinRegion> regions) {
        GeoBone bone = model.bone(index);
        // A named part bone overrides the inherited region, and other bones take their parent's. A
        // cube bone under armorLeftBoot counts as LEGS.
        SkinRegion region = BONE_REGIONS.getOrDefault(bone.name, inherited);
        // A bone without cubes adds nothing but still passes its region to its children.
        if (region != null && bone.cubes.length > 0) {
            regions.add(region);
        }
        for (int child : bone.children()) {
            collect(model, child, region, regions);
        }
    }
}
