/*
 * Drives held pack items through a started test game: items are declared inline as pack files, put
 * in the server player's main hand with hold, and drawn through the client's item model resolver
 * into a SubmitNodeStorage whose submissions, vertex counts and bounds the tests compare. Other
 * tests read shared client state directly: ItemAnimations holder entries keyed by item and entity
 * id, the first-person camera capture, the unequip phantom, active sound instances and the player
 * model's arm rotations. All tests share one host and player, so each restores what it changes
 * (held item, pitch, pause, detached camera, singleplayer flag) or waits out animations another
 * test may have left running.
 */
package com.brarira.packengine.client;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.audio.Channel;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.packengine.TestGame;
import com.brarira.packengine.client.anim.ItemAnimations;
import com.brarira.packengine.client.geo.GeoAssets;
import com.brarira.packengine.client.hands.WorldArm;
import com.brarira.packengine.client.hands.WorldHands;
import com.brarira.packengine.client.renderer.FirstPersonCamera;
import com.brarira.packengine.client.sound.PackEngineItemSoundInstance;
import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.example.NeoForgeHost;
import com.brarira.packengine.network.StopItemSoundPacket;
import com.brarira.packengine.runtime.ItemAnimationSync;
import com.brarira.packengine.runtime.PackEngineSounds;
import com.brarira.packengine.runtime.SoundGroup;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.joml.Matrix3f;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientItemTest {

    @TempDir
    static Path dir;
    static NeoForgeHost host;
    static LocalPlayer me;

    @BeforeAll
    static void start() {
        // Besides the JSON, an empty texture whose name has a space and capitals is written so the
        // listing check can show it is skipped; cup gets a short unequip clip and a lifted
        // first-person offset, wand a head-following third-person clip, and fan an idle key that
        // is only the last part of its clip's dotted name.
        host = TestGame.start(dir, Map.of(
                "packengine/demo/items/badge.json", TestGame.item("badge", "\"icon\": \"demo:textures/item/badge.png\""),
                "packengine/demo/textures/item/Flask Copy.png", "",
                "packengine/demo/items/cup.json", TestGame.item("cup", """
                        "unequip_animation": "blow", "unequip_duration": 3, "first_person_offset": [0, 16, 0],
                        "hide_second_skin_layer": true, "third_person": "auto\""""),
                "packengine/demo/items/wand.json", TestGame.item("wand", """
                        "idle_animation": "idle", "follow_head": ["right_arm"],
                        "third_person_animation": "demo:animations/wand_arms.animation.json\""""),
                "packengine/demo/items/fan.json", """
                        {"id": "fan", "model": "demo:geo/flask.geo.json", "texture": "demo:textures/item/flask.png",
                         "animation": "demo:animations/fan.animation.json", "idle_animation": "wave"}""",
                "packengine/demo/animations/fan.animation.json", """
                        {"format_version": "1.8.0", "animations": {"animation.fan.wave": {"loop": true, "animation_length": 1,
                         "bones": {"flask": {"rotation": [0, 45, 0]}}}}}""",
                "packengine/demo/animations/wand_arms.animation.json", """
                        {"format_version": "1.8.0", "animations": {"idle": {"loop": true, "animation_length": 1,
                         "bones": {"right_arm": {"rotation": [-90, 0, 0]}}}}}"""));
        me = host.client.player;
    }

    static ItemStack stack(String id) {
        return new ItemStack(item(id));
    }

    static PackEngineItem item(String id) {
        // The cast fails for any item that is not a PackEngineItem, so only pack item ids belong
        // here.
        return (PackEngineItem) BuiltInRegistries.ITEM.getValue(Identifier.parse("packengine:demo_" + id));
    }

    /**
     * The tick carries the hand change from the server player to the client before anything is
     * drawn.
     */
    static void hold(ItemStack stack) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.tick();
    }

    /** Draws {@code stack} held by the local player in one display context, as the game's item renderer does. */
    static SubmitNodeStorage draw(ItemStack stack, ItemDisplayContext context, ItemStackRenderState state) {
        // Passing the client level and local player lets the resolver use the holder's own
        // animation state.
        host.client.getItemModelResolver().updateForTopItem(state, stack, context, host.client.level, me, 0);
        SubmitNodeStorage out = new SubmitNodeStorage();
        // A fresh identity PoseStack means the recorded positions are the item's own model-space
        // coordinates.
        state.submit(new PoseStack(), out, 0xF000F0, OverlayTexture.NO_OVERLAY, 0);
        return out;
    }

    static SubmitNodeStorage draw(ItemStack stack, ItemDisplayContext context) {
        return draw(stack, context, new ItemStackRenderState());
    }

    static String read(String id) {
        // Only the first line is returned, which is enough since the stubs checked below are one
        // line; a missing resource throws from orElseThrow and fails the test.
        try (var reader = host.client.getResourceManager().getResource(Identifier.parse(id)).orElseThrow().openAsReader()) {
            return reader.readLine();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The Geo geometry of a draw, without the player's arms. */
    static BufferBuilder geometry(SubmitNodeStorage drawn) {
        // Arm and sleeve submissions carry the model part they came from; the Geo model's is the
        // one with no part.
        return drawn.submissions().stream().filter(s -> s.part() == null).findFirst().orElseThrow().buffer();
    }

    @Test
    void clientPacksServeItemStubsIconModelsAndPackAssets() {
        // The item stub points its model at the packengine:geo type and marks it oversized in the
        // GUI.
        assertEquals("{\"model\":{\"type\":\"packengine:geo\"},\"oversized_in_gui\":true}", read("packengine:items/demo_flask.json"));
        assertTrue(read("packengine:models/item/demo_badge_icon.json").contains("\"layer0\":\"demo:item/badge\""));
        assertTrue(read("demo:sounds.json").contains("\"drink\":{\"sounds\":[\"demo:drink\"]}"));
        // A file whose name is no valid id is left out of a listing, and the rest is listed.
        assertTrue(host.client.getResourceManager().listResources("textures", file -> true)
                .containsKey(Identifier.parse("demo:textures/item/flask.png")));
        // The GUI draws the flat icon; every other context the Geo model read from the pack folder.
        SubmitNodeStorage gui = draw(stack("badge"), ItemDisplayContext.GUI);
        assertEquals(Identifier.parse("demo:textures/item/badge.png"), gui.submissions().get(0).renderType().texture());
        // 24 vertices against the Geo model's 48 below shows the GUI drew the flat icon and not
        // the model.
        assertEquals(24, gui.vertexCount());
        SubmitNodeStorage fixed = draw(stack("badge"), ItemDisplayContext.FIXED);
        assertEquals(Identifier.parse("demo:textures/item/flask.png"), fixed.submissions().get(0).renderType().texture());
        assertEquals(48, fixed.vertexCount());
    }

    @Test
    void firstPersonDrawsTheArmsAtTheHandBonesWithTheOffsetAndCapturesTheCamera() {
        hold(stack("flask"));
        // Long enough for any unequip animation another test left running to end.
        for (int i = 0; i < 30; i++) host.tick();
        // hand() holds the submissions of the last frame's first-person pass.
        List<SubmitNodeStorage.Submission> hand = host.frame.hand().submissions();
        // Each hand bone gets the player's arm and sleeve in the skin; the Geo cubes come as one geometry.
        assertEquals(4, hand.stream().filter(s -> s.part() != null
                && s.renderType().texture().equals(me.getSkin().body().texturePath())).count());
        assertEquals(48, geometry(host.frame.hand()).vertexCount());
        assertTrue(FirstPersonCamera.captured());
        // The camera bone is moved to the eye: the eye sits at its pivot (0, 24, 0), looking down -Z.
        assertEquals(0, FirstPersonCamera.eye().distance(0, 24, 0), 1);
        assertEquals(-16, FirstPersonCamera.target().sub(FirstPersonCamera.eye()).z, 1e-3);
        assertEquals(70, FirstPersonCamera.fov(), 1e-3);

        // hide_second_skin_layer leaves the sleeves out; first_person_offset [0, 16, 0] lifts the item a block.
        // Rig stacks have animation entries of their own, at rest whatever the holder played.
        SubmitNodeStorage cup = draw(PackEngineRig.stack(item("cup"), "t"), ItemDisplayContext.FIRST_PERSON_RIGHT_HAND);
        // Only the two arm parts remain once the sleeves are hidden.
        assertEquals(2, cup.submissions().stream().filter(s -> s.part() != null).count());
        // add changes plain in place, so the expected value is the badge's corner moved up by 1:
        // 16 pixels at 16 per block.
        Vector3f plain = geometry(draw(PackEngineRig.stack(item("badge"), "t"), ItemDisplayContext.FIRST_PERSON_RIGHT_HAND)).min();
        assertEquals(plain.add(0, 1, 0), geometry(cup).min());
    }

    @Test
    void thirdPersonFitsTheItemToTheHandMirroredForTheLeft() {
        // The same cup is drawn for each hand so the two boxes can be compared.
        SubmitNodeStorage right = draw(stack("cup"), ItemDisplayContext.THIRD_PERSON_RIGHT_HAND);
        SubmitNodeStorage left = draw(stack("cup"), ItemDisplayContext.THIRD_PERSON_LEFT_HAND);
        // Laid along the hand (+Z), not stood up at the origin as an item without third_person is.
        assertTrue(right.max().z - right.min().z > 0.4F);
        // badge declares no third_person, so its third-person draw lands exactly where its fixed
        // draw does.
        assertEquals(draw(stack("badge"), ItemDisplayContext.FIXED).min(),
                draw(stack("badge"), ItemDisplayContext.THIRD_PERSON_RIGHT_HAND).min());
        // The left hand is the right mirrored in X: its minimum corner has the right's largest x
        // negated, while y and z keep the right's minimum.
        assertTrue(new Vector3f(-right.max().x, right.min().y, right.min().z).equals(left.min(), 1e-6F));
    }

    @Test
    void guiAndGroundDrawWithFoilAndTheirExtents() {
        ItemStack shiny = stack("flask");
        // The glint override forces the foil pass on this stack without enchanting it.
        shiny.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        ItemStackRenderState state = new ItemStackRenderState();
        SubmitNodeStorage gui = draw(shiny, ItemDisplayContext.GUI, state);
        // The glint draws the same geometry again.
        assertEquals(2, gui.submissions().size());
        // 96 is the model's 48 drawn twice.
        assertEquals(96, gui.vertexCount());
        assertEquals("entity_glint", gui.submissions().get(1).renderType().name());
        // GUI extents are the model's measured box, in the unit box the layer centres.
        assertEquals(List.of(gui.min().add(0.5F, 0.5F, 0.5F), gui.max().add(0.5F, 0.5F, 0.5F)), extents(state));
        // The same state is redrawn for GROUND, so extents now reports that context: two points
        // along Z, from 0 to 1.
        draw(shiny, ItemDisplayContext.GROUND, state);
        assertEquals(List.of(new Vector3f(0.5F, 0.3125F, 0), new Vector3f(0.5F, 0.3125F, 1)), extents(state));
    }

    /**
     * Each visited point is copied into a new vector before it is stored, so the list cannot
     * change if the visited vector is later reused.
     */
    static List<Vector3f> extents(ItemStackRenderState state) {
        List<Vector3f> points = new ArrayList<>();
        state.visitExtents(point -> points.add(new Vector3f(point)));
        return points;
    }

    static String clip(String id, int holder) {
        // Names the clip playing in the animation entry for this item and the given holder entity
        // id.
        return ItemAnimations.holder(item(id), holder).controller().currentClipName();
    }

    @Test
    void animationPacketsPlayOnTheHolderAndTheCameraBoneTurnsTheCamera() {
        // Emptying the hand first makes the flask a fresh equip, whatever a previous test left in
        // hand.
        hold(ItemStack.EMPTY);
        hold(stack("flask"));
        assertEquals("equip", clip("flask", me.getId()));
        // Twelve ticks let the equip clip finish and hand over to idle, during which the camera
        // pitch stays 0.
        for (int i = 0; i < 12; i++) host.tick();
        assertEquals("idle", clip("flask", me.getId()));
        assertEquals(0, host.frame.pitch());
        // The use goes through the server's game mode, so the drink clip reaches the client as an
        // animation packet.
        host.player.gameMode.useItem(host.player, host.player.level(), host.player.getMainHandItem(), InteractionHand.MAIN_HAND);
        for (int i = 0; i < 10; i++) host.tick();
        assertEquals("drink", clip("flask", me.getId()));
        // An extra animation sent for an item not in hand plays once it is drawn.
        ItemAnimationSync.trigger(host.player, item("horn"), PackEngineItem.extraTriggerKey("inspect"));
        // The trigger above was sent while the horn is not in hand; drawing it for the holder
        // reads its entry, which then plays inspect.
        draw(stack("horn"), ItemDisplayContext.THIRD_PERSON_RIGHT_HAND);
        assertEquals("inspect", clip("horn", me.getId()));
        // The camera bone turns [10, 0, 5] degrees by 0.75 s: 10 of 15 ticks in, two thirds of that.
        assertEquals(4.667F, host.frame.pitch(), 1e-3);
        assertEquals(-2.333F, host.frame.roll(), 1e-3);
        // The bone's Y rotation is 0, so yaw is left untouched.
        assertEquals(0, host.frame.yaw());
        // A detached (third-person) camera is left alone.
        host.client.gameRenderer.mainCamera().setDetached(true);
        // With the camera detached the next frame leaves pitch at 0; it is reattached so later
        // tests get the first-person camera.
        host.tick();
        assertEquals(0, host.frame.pitch());
        host.client.gameRenderer.mainCamera().setDetached(false);
    }

    @Test
    void aDottedClipKeyPlaysUnderTheNameItEndsIn() {
        // fan's idle_animation is just wave, while its only clip key is animation.fan.wave.
        hold(stack("fan"));
        host.tick();
        assertEquals("animation.fan.wave", clip("fan", me.getId()));
    }

    @Test
    void unequipPhantomShowsTheOutgoingItemUntilItsAnimationAndThePingHavePassed() {
        // shown[0] counts phantom frames without a singleplayer server, shown[1] with one.
        int[] shown = new int[2];
        for (int run = 0; run < 2; run++) {
            host.client.setSingleplayerServer(run == 1);
            hold(stack("cup"));
            hold(ItemStack.EMPTY);
            // Each loop pass is one phantom frame; 24 * 2 is the two bare arms and 48 the cup's
            // cubes.
            while (!ClientUnequipHandler.getPhantomStack().isEmpty()) {
                // The cup (arms without sleeves) is drawn though the hand is empty.
                assertEquals(24 * 2 + 48, host.frame.hand().vertexCount());
                shown[run]++;
                host.tick();
            }
            // The expiry must be reported on the tick the phantom stack became empty.
            assertTrue(ClientUnequipHandler.phantomJustExpired());
        }
        // unequip_duration 3, plus 6 ticks for an unknown ping on a server, none in singleplayer; the
        // switch tick counts one down.
        assertArrayEquals(new int[] {8, 2}, shown);
        // Worked out: 8 is 3 + 6 - 1 and 2 is 3 - 1; the flag ends false, as run 0 had it.
        host.client.setSingleplayerServer(false);
    }

    @Test
    void animationStateIsKeptPerHolderAndPrunedWhenTheHolderLeaves() {
        // A second player with a fixed id is added to the client level so it gets an entry of its
        // own.
        RemotePlayer other = new RemotePlayer(host.client.level, "Other");
        other.setId(4242);
        host.client.level.addFreshEntity(other);
        // trigger is keyed by entity id and item, so only the other player's entry gets the use
        // sequence.
        ItemAnimations.trigger(other.getId(), item("horn"), "use");
        ItemAnimations.Entry mine = ItemAnimations.holder(item("horn"), me.getId());
        ItemAnimations.Entry theirs = ItemAnimations.holder(item("horn"), other.getId());
        assertNotSame(mine, theirs);
        assertNotNull(theirs.controller().triggeredSequence());
        assertNull(mine.controller().triggeredSequence());
        // Removing the entity and waiting 100 ticks lets its entry be pruned; a later lookup for
        // that id builds a new entry while the local player's survives.
        host.client.level.removeEntity(other);
        for (int i = 0; i < 100; i++) host.tick();
        assertSame(mine, ItemAnimations.holder(item("horn"), me.getId()));
        assertNotSame(theirs, ItemAnimations.holder(item("horn"), other.getId()));
    }

    @Test
    void worldHandsDrawTheArmFromTheHandTowardsTheShoulder() {
        SubmitNodeStorage out = new SubmitNodeStorage();
        // The hand is at (10, 65, 3) and the origin passed is one block lower, so the drawn arm
        // starts at y 1 relative to it.
        WorldHands.draw(new PoseStack(), out, me, new WorldArm(new Vec3(10, 65, 3), new Matrix3f(), 0.5F, false),
                new Vec3(10, 64, 3), 0xF000F0);
        // The arm (then its sleeve) runs up from the hand, 1 block above the origin, for half its 12 pixels.
        assertEquals(2, out.submissions().size());
        // A 4-pixel-wide arm spans ±0.125 in X and Z; half of 12 pixels is 6, or 0.375 of a block,
        // so the top sits at 1 + 0.375 = 1.375.
        assertEquals(new Vector3f(-0.125F, 1, -0.125F), out.submissions().get(0).buffer().min());
        assertEquals(new Vector3f(0.125F, 1.375F, 0.125F), out.submissions().get(0).buffer().max());
    }

    static PackEngineItemSoundInstance sound(SoundGroup group) {
        // Returns the first active instance of the given group, or null once no such sound is
        // active.
        return host.client.getSoundManager().getSoundEngine().activeSounds().stream()
                .filter(s -> s instanceof PackEngineItemSoundInstance item && item.group() == group)
                .map(PackEngineItemSoundInstance.class::cast).findFirst().orElse(null);
    }

    @Test
    void itemSoundsFollowTheirEntityStopByGroupAndPauseWithTheGame() {
        SoundEngine engine = host.client.getSoundManager().getSoundEngine();
        hold(ItemStack.EMPTY);
        // Both sounds are played for the server player, one in a held group and one in the unequip
        // group.
        PackEngineSounds.play(host.player, Identifier.parse("demo:drink"), SoundGroup.USE);
        PackEngineSounds.play(host.player, Identifier.parse("demo:equip"), SoundGroup.UNEQUIP);
        PackEngineItemSoundInstance drink = sound(SoundGroup.USE);
        host.player.setPos(5, 70, -3);
        // One tick is enough for the playing sound to take its entity's new position.
        host.tick();
        assertEquals(List.of(5.0, 70.0, -3.0), List.of(drink.getX(), drink.getY(), drink.getZ()));

        // While the game is paused, a sound that starts is paused through its channel as it starts.
        host.client.setPaused(true);
        // This paused tick runs first so the game is already paused when the equip sound starts.
        host.tick();
        PackEngineSounds.play(host.player, Identifier.parse("demo:equip"), SoundGroup.EQUIP);
        Channel late = engine.channel(sound(SoundGroup.EQUIP));
        assertTrue(late.paused());
        host.client.setPaused(false);
        // Unpausing and ticking resumes the channel that started paused.
        host.tick();
        assertTrue(late.playing());

        // Held sounds (use, equip, action) stop; the unequip sound plays on.
        PackEngineSounds.stopHeld(host.player);
        // The use sound leaves the active list and the resumed equip channel is stopped as well.
        assertNull(sound(SoundGroup.USE));
        assertTrue(late.stopped());
        assertNotNull(sound(SoundGroup.UNEQUIP));
        // A stop names its owner: another player's stop leaves these alone.
        StopItemSoundPacket.handle(new StopItemSoundPacket(me.getId() + 1, SoundGroup.ALL_MASK));
        // The stop sent for an id one past the local player's, with ALL_MASK covering every group,
        // left the unequip sound playing.
        assertNotNull(sound(SoundGroup.UNEQUIP));
        // stopAll also ends the unequip group that stopHeld left.
        PackEngineSounds.stopAll(host.player);
        assertNull(sound(SoundGroup.UNEQUIP));
    }

    @Test
    void logoutAndLevelUnloadClearSoundsAndAnimationsButAReloadKeepsThem() {
        PackEngineSounds.play(host.player, Identifier.parse("demo:drink"), SoundGroup.ACTION);
        // An animation entry and a cached Geo model are taken before the reload so their identity
        // can be compared after it.
        ItemAnimations.Entry entry = ItemAnimations.holder(item("horn"), me.getId());
        Object model = GeoAssets.model(Identifier.parse("demo:geo/flask.geo.json"));
        host.client.reloadResourcePacks().join();
        // A reload drops the cached models, not the animations or sounds.
        assertNotSame(model, GeoAssets.model(Identifier.parse("demo:geo/flask.geo.json")));
        assertSame(entry, ItemAnimations.holder(item("horn"), me.getId()));
        assertNotNull(sound(SoundGroup.ACTION));

        // A server level unloading is not the client's.
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(host.player.level()));
        // host.player.level() is the server level, so its unload left the client's sound playing;
        // the client level's unload below clears it and replaces the holder entry.
        assertNotNull(sound(SoundGroup.ACTION));
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(host.client.level));
        assertNull(sound(SoundGroup.ACTION));
        assertNotSame(entry, ItemAnimations.holder(item("horn"), me.getId()));

        // Swapping the cup out leaves a phantom for the logout event to clear.
        hold(stack("cup"));
        hold(ItemStack.EMPTY);
        assertFalse(ClientUnequipHandler.getPhantomStack().isEmpty());
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertTrue(ClientUnequipHandler.getPhantomStack().isEmpty());
    }

    @Test
    void rigsPlayTheirOwnAnimationsOnStacksAndOnAnEntitysArms() {
        // A rig stack carries its own key, read back by key().
        ItemStack rig = PackEngineRig.stack(item("horn"), "cycler");
        assertEquals("cycler", PackEngineRig.key(rig));
        assertTrue(PackEngineRig.play(rig, "inspect", 2));
        // A clip the item does not have is refused with false.
        assertFalse(PackEngineRig.play(rig, "nope", 2));
        // A non-pack item gives an empty stack rather than a rig.
        assertTrue(PackEngineRig.stack(Items.PAPER, "x").isEmpty());
        // The trigger lands in the rig's own controller while the player's horn entry stays
        // untouched.
        assertNotNull(PackEngineRig.controller(rig).triggeredSequence());
        assertNull(ItemAnimations.holder(item("horn"), me.getId()).controller().triggeredSequence());

        // On an entity, the clip's hand bones pose the player model's arms, fading in and out.
        hold(ItemStack.EMPTY);
        // rightArm is the player model's part, checked at rest before the rig plays on the entity.
        ModelPart arm = host.avatarRenderer.getModel().rightArm;
        assertEquals(0, arm.zRot);
        // The name is matched as the item declares it, whatever its case.
        assertTrue(PackEngineRig.playOn(me.getId(), item("horn"), "Inspect", 0));
        // Four ticks let the clip fade in far enough to rotate the arm.
        for (int i = 0; i < 4; i++) host.tick();
        assertTrue(PackEngineRig.playingOn(me.getId()));
        assertNotEquals(0, arm.zRot);
        // Stopping fades the arm back to rest over the following ticks.
        PackEngineRig.stopOn(me.getId());
        assertFalse(PackEngineRig.playingOn(me.getId()));
        for (int i = 0; i < 4; i++) host.tick();
        assertEquals(0, arm.zRot);
    }

    @Test
    void thirdPersonAnimationsPoseThePlayerModelFollowingTheHead() {
        // The wand's idle clip holds the right arm up (a quarter turn) once faded in over 3 ticks.
        hold(stack("wand"));
        ModelPart arm = host.avatarRenderer.getModel().rightArm;
        for (int i = 0; i < 3; i++) host.tick();
        // -90 degrees is -π/2 radians.
        assertEquals(-Math.PI / 2, arm.xRot, 1e-5);
        // follow_head adds the head's pitch to the arm.
        me.setXRot(30);
        host.tick();
        // 30 degrees of pitch adds π/6 radians.
        assertEquals(-Math.PI / 2 + Math.PI / 6, arm.xRot, 1e-5);
        // Pitch goes back to 0 for the other tests.
        me.setXRot(0);
    }
}
