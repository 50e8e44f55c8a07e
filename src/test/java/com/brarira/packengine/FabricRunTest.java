/*
 * Drives the Fabric test host with its default pack to check the Fabric wiring: payloads reaching
 * tracking players and the sender, server ticks advancing an item use, frame-end, level-change and
 * disconnect hooks, and the camera bone turning the camera. Sent packets are counted per
 * ServerPlayer connection, and client sounds are read from the sound engine's active sounds,
 * filtered to pack item sounds. All tests share one host and one player, so each waits out
 * cooldowns and stops the sounds and uses it starts, leaving the player idle for the next test
 * whatever the run order.
 */
package com.brarira.packengine;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.audio.Channel;
import com.brarira.packengine.client.sound.PackEngineItemSoundInstance;
import com.brarira.packengine.client.sound.PackEngineSoundManager;
import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.example.FabricHost;
import com.brarira.packengine.network.AnimationPacket;
import com.brarira.packengine.platform.Platform;
import com.brarira.packengine.runtime.ItemAnimationSync;
import com.brarira.packengine.runtime.PackEngineSounds;
import com.brarira.packengine.runtime.SoundGroup;
import com.brarira.packengine.runtime.UseTracker;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricRunTest {

    @TempDir
    static Path dir;
    static FabricHost host;
    static PackEngineItem flask;
    /**
     * Sound id played in the USE group by the sound tests.
     */
    static final Identifier DRINK = Identifier.parse("demo:drink");

    @BeforeAll
    static void start() {
        host = TestGame.startFabric(dir, Map.of());
        flask = (PackEngineItem) BuiltInRegistries.ITEM.getValue(Identifier.parse("packengine:demo_flask"));
    }

    /**
     * Only PackEngineItemSoundInstance entries are kept, so other sounds the client plays do not
     * affect the assertions.
     */
    private static List<PackEngineItemSoundInstance> clientSounds() {
        return host.client.getSoundManager().getSoundEngine().activeSounds().stream()
                .filter(PackEngineItemSoundInstance.class::isInstance).map(PackEngineItemSoundInstance.class::cast).toList();
    }

    /** How many packets each player's connection has sent so far. */
    private static List<Integer> sent(ServerPlayer... players) {
        // The counts are cumulative per connection, so tests compare them against a value taken
        // before the action.
        return Arrays.stream(players).map(p -> p.connection.getSentPackets().size()).toList();
    }

    @Test
    void payloadsTravelThroughFabricToTrackersAndSelf() {
        // A second player gives the host player a tracker, so packets meant for others have
        // somewhere to go.
        ServerPlayer other = new ServerPlayer(host.server, host.server.overworld(), "Other");
        host.server.getPlayerList().placeNewPlayer(other);
        try {
            PackEngineSoundManager.clear();
            // Draining the client's received payloads first lets the last assertion see only what
            // this test delivered.
            host.takeReceived();
            int mine = sent(host.player).get(0);
            PackEngineSounds.play(host.player, DRINK, SoundGroup.USE);
            // One sound sends one packet to the player and one to the other, whose count is 1
            // because its connection is new.
            assertEquals(List.of(mine + 1, 1), sent(host.player, other));
            // The client plays exactly one pack sound, owned by the host player's entity id.
            assertEquals(List.of(host.player.getId()), clientSounds().stream().map(PackEngineItemSoundInstance::ownerId).toList());

            // Triggering for others leaves the host's count unchanged and raises the other's to 2.
            ItemAnimationSync.triggerForOthers(host.player, flask, "use");
            assertEquals(List.of(mine + 1, 2), sent(host.player, other));
            // A packet sent straight to the other player through the platform also reaches only
            // that player, raising its count to 3.
            Platform.get().sendToPlayer(other, new AnimationPacket(host.player.getId(), Identifier.parse("packengine:demo_flask"), "use", true));
            assertEquals(List.of(mine + 1, 3), sent(host.player, other));
            // Only this client's own connection reached it, decoded through the registered codec.
            assertEquals(List.of(Identifier.parse("packengine:play_item_sound")), host.takeReceived());
        } finally {
            // Removing the extra player and stopping sounds in finally keeps later tests at one
            // player with no pack sounds, even after a failed assertion.
            host.server.getPlayerList().remove(other);
            PackEngineSounds.stopAll(host.player);
        }
    }

    @Test
    void serverTicksAdvanceAUse() {
        host.player.setHealth(10);
        // host.use runs a whole use; the flask heals 10 to 14 and leaves a glass bottle in the
        // main hand.
        host.use(new ItemStack(flask));
        assertFalse(UseTracker.isUsing(host.player));
        assertEquals(14, host.player.getHealth());
        assertSame(Items.GLASS_BOTTLE, host.player.getItemInHand(InteractionHand.MAIN_HAND).getItem());
    }

    @Test
    void frameEndLevelChangeAndDisconnectHooksFire() {
        // At a frame's end the game's pause reaches pack sounds: one starting while paused starts paused.
        PackEngineSoundManager.clear();
        host.client.setPaused(true);
        // The tick passes a frame end, which carries the paused state to pack sounds before the
        // new one starts.
        host.tick();
        PackEngineSounds.play(host.player, DRINK, SoundGroup.USE);
        Channel channel = host.client.getSoundManager().getSoundEngine().channel(clientSounds().get(0));
        assertTrue(channel.paused());
        host.client.setPaused(false);
        host.tick();

        // Firing the level-change hook with a fresh level stops every pack sound on the client.
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.invoker().afterLevelChange(host.client, new ClientLevel());
        assertEquals(List.of(), clientSounds());

        ItemStack stack = new ItemStack(flask);
        while (host.player.getCooldowns().isOnCooldown(stack)) host.tick();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.player.gameMode.useItem(host.player, host.player.level(), stack, InteractionHand.MAIN_HAND);
        assertTrue(UseTracker.isUsing(host.player));
        // Firing the disconnect hook for the player's connection ends its running use.
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(host.player.connection, host.server);
        assertFalse(UseTracker.isUsing(host.player));
    }

    @Test
    void theCameraBoneTurnsTheCameraWithItsRollAsNeoForgeDoes() {
        ItemStack stack = new ItemStack(flask);
        while (host.player.getCooldowns().isOnCooldown(stack)) host.tick();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        for (int i = 0; i < 13; i++) host.tick();
        host.player.gameMode.useItem(host.player, host.player.level(), stack, InteractionHand.MAIN_HAND);
        // Ten ticks into the use puts the camera bone two thirds of the way to its keyframe.
        for (int i = 0; i < 10; i++) host.tick();
        // The camera bone turns [10, 0, 5] degrees by 0.75 s: 10 of 15 ticks in, two thirds of that.
        // NeoForge sets the camera to the event's yaw, pitch and roll (-2.333) in one rotation.
        Camera camera = host.client.gameRenderer.mainCamera();
        assertEquals(host.player.getYRot(), camera.yRot(), 1e-3);
        assertEquals(host.player.getXRot() + 4.667F, camera.xRot(), 1e-3);
        // Yaw enters as pi minus yaw, pitch negated, and roll as +2.333 degrees, the event's
        // -2.333 negated, all in YXZ order.
        Quaternionf expected = new Quaternionf().rotationYXZ((float) Math.PI - (float) Math.toRadians(camera.yRot()),
                -(float) Math.toRadians(camera.xRot()), (float) Math.toRadians(2.333));
        Vector3f up = expected.transform(new Vector3f(0, 1, 0));
        // The up vector is checked both from the camera's own upVector and by transforming +Y with
        // its rotation, and the left vector against -X, so the whole rotation matches, not just
        // yaw and pitch.
        assertTrue(up.equals(camera.upVector(), 1e-4F), () -> up + " != " + camera.upVector());
        assertTrue(up.equals(camera.rotation().transform(new Vector3f(0, 1, 0)), 1e-4F));
        assertTrue(expected.transform(new Vector3f(-1, 0, 0)).equals(camera.leftVector(), 1e-4F));
        // Stopping sounds and ticking until the use ends leaves the shared player idle for the
        // other tests.
        PackEngineSounds.stopAll(host.player);
        while (UseTracker.isUsing(host.player)) host.tick();
    }
}
