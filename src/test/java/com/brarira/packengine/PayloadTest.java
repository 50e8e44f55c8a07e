/*
 * Starts one game from the sample pack and drives each PackEngine payload from server-side calls,
 * then checks that the single in-process client decoded and applied it. It looks at three things:
 * PackEngine sound instances in the client sound engine, the horn's animation controller, and the
 * delivery log written as "payload>player". The static host and horn are shared by every test.
 * reset() empties the client's PackEngine sounds and the delivery log before each test, so the
 * list indices in the assertions count from an empty state.
 */
package com.brarira.packengine;

import static org.junit.jupiter.api.Assertions.*;

import com.brarira.packengine.client.anim.ItemAnimations;
import com.brarira.packengine.client.sound.PackEngineItemSoundInstance;
import com.brarira.packengine.client.sound.PackEngineSoundManager;
import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.engine.anim.AnimController;
import com.brarira.packengine.example.NeoForgeHost;
import com.brarira.packengine.network.PackEnginePayload;
import com.brarira.packengine.platform.Platform;
import com.brarira.packengine.runtime.ItemAnimationSync;
import com.brarira.packengine.runtime.PackEngineSounds;
import com.brarira.packengine.runtime.SoundGroup;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PayloadTest {

    @TempDir
    static Path dir;
    static NeoForgeHost host;
    static PackEngineItem horn;
    static final Identifier DRINK = Identifier.parse("demo:drink");

    @BeforeAll
    static void start() {
        host = TestGame.start(dir, Map.of());
        // The cast expects the sample pack to register demo_horn as a PackEngineItem, or startup
        // of this class fails.
        horn = (PackEngineItem) BuiltInRegistries.ITEM.getValue(Identifier.parse("packengine:demo_horn"));
    }

    @BeforeEach
    void reset() {
        PackEngineSoundManager.clear();
        PacketDistributor.clearDeliveries();
    }

    /**
     * Keeps only PackEngine item sounds, so other sounds in the engine never shift the indices or
     * counts asserted below.
     */
    static List<PackEngineItemSoundInstance> clientSounds() {
        return Minecraft.getInstance().getSoundManager().getSoundEngine().activeSounds().stream()
                .filter(PackEngineItemSoundInstance.class::isInstance).map(PackEngineItemSoundInstance.class::cast).toList();
    }

    static List<String> delivered() {
        // Each entry is the payload id's path without its namespace, then the receiving player's
        // name, for example play_item_sound>Dev.
        return PacketDistributor.deliveries().stream().map(d -> d.payloadId().getPath() + ">" + d.player().getName().getString()).toList();
    }

    @Test
    void eachPayloadIsDecodedAndHandledOnTheClient() {
        ServerPlayer player = host.player;
        // The sound takes the player's position at send time, so the client instance must report
        // exactly 1.5, 70, -2.5.
        player.setPos(1.5, 70, -2.5);
        PackEngineSounds.play(player, player, DRINK, 0.5f, 1.5f, SoundGroup.EQUIP);
        PackEngineItemSoundInstance sound = clientSounds().get(0);
        assertEquals(player.getId(), sound.ownerId());
        assertEquals(SoundGroup.EQUIP, sound.group());
        assertEquals(DRINK, sound.getIdentifier());
        assertEquals(List.of(0.5f, 1.5f), List.of(sound.getVolume(), sound.getPitch()));
        assertEquals(List.of(1.5, 70.0, -2.5), List.of(sound.getX(), sound.getY(), sound.getZ()));

        PackEngineSounds.stop(player, SoundGroup.EQUIP);
        assertEquals(List.of(), clientSounds());

        // The controller is looked up by item and player id before the trigger. assertSame then
        // checks that the client made the controller's own extra_inspect triggerable the running
        // sequence, and stop sets it back to null.
        AnimController controller = ItemAnimations.holder(horn, player.getId()).controller();
        ItemAnimationSync.trigger(player, horn, "extra_inspect");
        assertSame(controller.triggerable("extra_inspect"), controller.triggeredSequence());
        ItemAnimationSync.stop(player, horn, "extra_inspect");
        assertNull(controller.triggeredSequence());

        // Trigger and stop share the animation payload id, so two identical entries follow the
        // sound ones, in call order.
        assertEquals(List.of("play_item_sound>Dev", "stop_item_sound>Dev", "animation>Dev", "animation>Dev"), delivered());
    }

    @Test
    void stopsOnlyTheOwnersSoundsInTheGivenGroups() {
        // The loop's deliveries are expected to fill indices 0 to 3, so the other player's play is
        // read from index 4.
        for (SoundGroup group : SoundGroup.values()) PackEngineSounds.play(host.player, DRINK, group);
        // A second player gives sounds and animations another recipient. Removing it in finally
        // leaves later tests in this JVM with Dev alone.
        ServerPlayer other = new ServerPlayer(host.server, host.server.overworld(), "Other");
        host.server.getPlayerList().placeNewPlayer(other);
        try {
            PackEngineSounds.play(other, DRINK, SoundGroup.USE);
            // Sent to the owner and to everyone tracking it, each handled on this one client.
            assertEquals(List.of("play_item_sound>Other", "play_item_sound>Dev"), delivered().subList(4, 6));

            // stopHeld leaves Dev's USE and UNEQUIP sounds and does not touch Other's USE sound.
            // Sorting by enum order makes the list independent of the engine's order.
            PackEngineSounds.stopHeld(host.player);
            assertEquals(List.of(SoundGroup.USE, SoundGroup.USE, SoundGroup.UNEQUIP),
                    clientSounds().stream().map(PackEngineItemSoundInstance::group).sorted().toList());
            PackEngineSounds.stopAll(host.player);
            // Two instances remain because Other's single play was delivered twice and each
            // delivery made its own instance.
            assertEquals(List.of(other.getId(), other.getId()), clientSounds().stream().map(PackEngineItemSoundInstance::ownerId).toList());

            PacketDistributor.clearDeliveries();
            // Clearing first leaves only this call's packets. The acting player is skipped, so
            // only Other receives the animation.
            ItemAnimationSync.triggerForOthers(host.player, horn, "extra_inspect");
            assertEquals(List.of("animation>Other"), delivered());
        } finally {
            host.server.getPlayerList().remove(other);
        }
    }

    @Test
    void onlyPackEngineMessagesAreWrapped() {
        // The message names the runtime class of the rejected object; sendToPlayer with an Integer
        // is refused with the same exception type.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> PackEnginePayload.wrap("hello"));
        assertEquals("Not a PackEngine message: class java.lang.String", e.getMessage());
        assertThrows(IllegalArgumentException.class, () -> Platform.get().sendToPlayer(host.player, 42));
    }
}
