/*
 * Runs the pack engine's worn-armour path end to end in a test game: a vest defined inline and the
 * helmet item are equipped on the server-side player, the host ticks, and the tests read back what
 * the last frame submitted, the avatar render state's skin-layer flags and the GUI icon geometry.
 * All tests share one started host and the equipped pieces, so a test that changes equipment,
 * hooks, rules or pitch puts them back before it ends. worn() relies on the frame listing the
 * helmet's submission before the vest's.
 */
package com.brarira.packengine.client;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.packengine.TestGame;
import com.brarira.packengine.api.PackEngineArmorClientApi;
import com.brarira.packengine.client.armor.ArmorIcons;
import com.brarira.packengine.client.armor.ArmorRenderHook;
import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.example.NeoForgeHost;
import com.brarira.packengine.pack.definition.ArmorDefinition;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientArmorTest {

    @TempDir
    static Path dir;
    static NeoForgeHost host;
    static LocalPlayer me;

    @BeforeAll
    static void start() {
        // Files are written under the temp dir as pack content keyed by path; the vest's
        // hide_skin_layer names both chest and legs, so the skin-layer test can show that asking
        // alone does not hide a layer the piece does not cover.
        host = TestGame.start(dir, Map.of(
                "packengine/demo/armor/vest.json", """
                        {"id": "vest", "slot": "chest", "model": "demo:geo/vest.geo.json",
                         "texture": "demo:textures/armor/helmet.png", "hidden_bones": ["gem"],
                         "hide_skin_layer": ["chest", "legs"]}""",
                // A vest with a body cube, a gem on it and a head cube, which a chest piece leaves out.
                "packengine/demo/geo/vest.geo.json", """
                        {"format_version": "1.12.0", "minecraft:geometry": [{
                          "description": {"identifier": "geometry.vest", "texture_width": 64, "texture_height": 32},
                          "bones": [
                            {"name": "armorBody", "pivot": [0, 24, 0], "cubes": [{"origin": [-4, 12, -2], "size": [8, 12, 4], "uv": [0, 0]}]},
                            {"name": "gem", "parent": "armorBody", "pivot": [0, 20, -3], "cubes": [{"origin": [-1, 19, -3], "size": [2, 2, 1], "uv": [0, 0]}]},
                            {"name": "armorHead", "pivot": [0, 24, 0], "cubes": [{"origin": [-4, 24, -4], "size": [8, 8, 8], "uv": [0, 0]}]}
                          ]}]}"""));
        // me is the client's copy of the player; equipment is set on host.player, the server copy,
        // and only reaches me after the tick below.
        me = host.client.player;
        host.player.setItemSlot(EquipmentSlot.HEAD, stack("helmet"));
        host.player.setItemSlot(EquipmentSlot.CHEST, stack("vest"));
        host.tick();
    }

    static ItemStack stack(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("packengine:demo_" + id)));
    }

    /** Each worn piece's geometry in the last frame: helmet, then vest. */
    static List<BufferBuilder> worn() {
        // Only the buffers are kept; where a test needs a render type it reads it straight from
        // host.frame.
        return host.frame.worn().submissions().stream().map(SubmitNodeStorage.Submission::buffer).toList();
    }

    /**
     * Every Geo cube draws 24 vertices (6 faces of 4), so 48 is the helmet's two cubes and 24 the
     * vest's one.
     */
    @Test
    void wornArmourRidesTheWearerWithItsAnimationHiddenBonesAndHooks() {
        // The vest draws its body cube only: the head cube is not the chest's, the gem is hidden.
        assertEquals(List.of(48, 24), worn().stream().map(BufferBuilder::vertexCount).toList());
        // The helmet's idle animation turns the plume from frame to frame.
        host.tick();
        // min() is the corner of the helmet's bounding box, so a different corner on the next
        // frame shows the plume moved.
        Vector3f plume = worn().get(0).min();
        host.tick();
        assertNotEquals(plume, worn().get(0).min());
        // The helmet's head cube turns with the head; the vest stays with the body.
        Vector3f head = worn().get(0).vertices().get(0).position();
        // Vertex 0 lies on the helmet's head cube and max() is the vest's far corner; both are
        // taken at pitch 0 and must hold still across a plain tick.
        Vector3f vest = worn().get(1).max();
        host.tick();
        assertEquals(head, worn().get(0).vertices().get(0).position());
        // Pitch is set back only after the 45-degree frame has been drawn, so the check below
        // compares that frame with the level one, and later tests start level.
        me.setXRot(45);
        host.tick();
        me.setXRot(0);
        assertNotEquals(head, worn().get(0).vertices().get(0).position());
        assertEquals(vest, worn().get(1).max());

        // A hook sees the wearer, swaps the vest's texture and hides the plume.
        List<LivingEntity> wearers = new ArrayList<>();
        Identifier gold = Identifier.parse("demo:textures/armor/gold.png");
        // hidden answers true for every bone it is asked about, but trackedBones names only plume,
        // so only the plume should go; texture records each call's wearer and gives the vest alone
        // the gold texture.
        ArmorRenderHook hook = new ArmorRenderHook() {
            @Override
            public Set<String> trackedBones(ArmorDefinition definition) {
                return Set.of("plume");
            }

            @Override
            public Boolean hidden(ArmorDefinition definition, ItemStack stack, @Nullable LivingEntity entity, String bone) {
                return true;
            }

            @Override
            public Identifier texture(ArmorDefinition definition, ItemStack stack, @Nullable LivingEntity entity,
                                      Identifier texture) {
                wearers.add(entity);
                return definition.id().equals("vest") ? gold : texture;
            }
        };
        // The hook is live for exactly one tick and is removed through the list renderHooks
        // returns, so other tests draw without it.
        PackEngineArmorClientApi.addRenderHook(hook);
        host.tick();
        PackEngineArmorClientApi.renderHooks().remove(hook);
        // texture is called once per worn piece in that frame, each time with the local player as
        // wearer.
        assertEquals(List.of(me, me), wearers);
        // 48 less the plume cube's 24.
        assertEquals(24, worn().get(0).vertexCount());
        // Submission 1 is the vest, so its render type carries the swapped texture.
        assertEquals(gold, host.frame.worn().submissions().get(1).renderType().texture());
    }

    @Test
    void skinLayersHideWhereWornArmourAsksAndCovers() {
        // createRenderState builds the state from the player's current equipment without drawing a
        // frame.
        AvatarRenderState state = host.avatarRenderer.createRenderState(me, 0);
        // The helmet covers the head; the vest asks for chest and legs but covers only the chest.
        assertEquals(List.of(false, false, false, false, true, true), List.of(state.showHat, state.showJacket,
                state.showLeftSleeve, state.showRightSleeve, state.showLeftPants, state.showRightPants));
        // A rule hides what it adds with no coverage check.
        PackEngineArmorClientApi.SkinLayerRule legs = (player, hidden) -> hidden.add(ArmorDefinition.SkinRegion.LEGS);
        // The rule is added for one state build and removed right after; remove finds it because
        // it is the same lambda instance.
        PackEngineArmorClientApi.addSkinLayerRule(legs);
        state = host.avatarRenderer.createRenderState(me, 0);
        PackEngineArmorClientApi.skinLayerRules().remove(legs);
        assertFalse(state.showLeftPants || state.showRightPants);

        // The state is built with the chest empty but the vest goes back on before the checks, so
        // later tests still see it equipped; the helmet keeps the hat hidden throughout.
        host.player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        host.tick();
        state = host.avatarRenderer.createRenderState(me, 0);
        host.player.setItemSlot(EquipmentSlot.CHEST, stack("vest"));
        host.tick();
        assertTrue(state.showJacket && state.showLeftSleeve && state.showRightSleeve);
        assertFalse(state.showHat);
    }

    @Test
    void armourIconsAreFittedIntoTheSlotUntilAReload() {
        ItemStackRenderState icon = new ItemStackRenderState();
        // No level or entity is passed, as for an item sitting in an inventory slot.
        host.client.getItemModelResolver().updateForTopItem(icon, stack("helmet"), ItemDisplayContext.GUI, null, null, 0);
        SubmitNodeStorage gui = new SubmitNodeStorage();
        // An identity PoseStack leaves the fitted coordinates as recorded, so the slot's centre is
        // the origin.
        icon.submit(new PoseStack(), gui, 0xF000F0, OverlayTexture.NO_OVERLAY, 0);
        // The silhouette is centred in the slot and its larger side fills it but for a 6% margin.
        Vector3f min = gui.min();
        Vector3f max = gui.max();
        assertEquals(0, (min.x + max.x) / 2, 1e-5);
        assertEquals(0, (min.y + max.y) / 2, 1e-5);
        // 1 / 1.06 is about 0.943: the larger side plus a 6% margin fills the unit slot.
        assertEquals(1 / 1.06F, Math.max(max.x - min.x, max.y - min.y), 1e-5);

        PackEngineArmorItem helmet = (PackEngineArmorItem) stack("helmet").getItem();
        // The fit is cached per item: the same instance until a reload, then a new one built from
        // the same model that compares equal.
        ArmorIcons.Fit fit = ArmorIcons.fit(helmet);
        assertSame(fit, ArmorIcons.fit(helmet));
        // join waits for the reload to finish, so the cache has been dropped before the next
        // lookup.
        host.client.reloadResourcePacks().join();
        assertNotSame(fit, ArmorIcons.fit(helmet));
        assertEquals(fit, ArmorIcons.fit(helmet));
    }
}
