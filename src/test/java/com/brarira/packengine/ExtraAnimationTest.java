/*
 * Tests named extra animations on a held pack item through PackEngineApi: starting one by name,
 * its events firing on their ticks, and its ending by completion, cancellation, replacement or a
 * hotbar change. The single gadget item defines "Inspect" (4 ticks, 1 absorption at tick 2) and
 * "wave" (2 ticks, 10 absorption at its end). Each test starts from holdGadget and advances time
 * with tick, checking isBusy, playingAnimation and absorption. It also checks that a normal item
 * use and an extra refuse each other, and that unknown names, other items and client-side players
 * get -1.
 */
package com.brarira.packengine;

import static org.junit.jupiter.api.Assertions.*;

import com.brarira.packengine.api.PackEngineApi;
import com.brarira.packengine.example.NeoForgeHost;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtraAnimationTest {

    @TempDir
    static Path dir;
    static NeoForgeHost host;
    static ServerPlayer player;
    static ItemStack gadget;

    @BeforeAll
    static void start() {
        // The extra is written "Inspect", yet the tests play it as "INSPECT" and "inspect" and
        // read back "inspect", so names match regardless of case and are reported in lowercase.
        host = TestGame.start(dir, Map.of("packengine/demo/items/gadget.json", """
                {"id": "gadget", "model": "demo:geo/flask.geo.json", "texture": "demo:textures/item/flask.png",
                 "animation": "demo:animations/flask.animation.json", "duration": 2, "extra_animations": [
                   {"name": "Inspect", "duration": 4, "events": [{"type": "absorption", "amount": 1, "tick": 2}]},
                   {"name": "wave", "animation": "blow", "duration": 2,
                    "events": [{"type": "absorption", "amount": 10, "timing": "end"}]}]}
                """));
        player = host.player;
        // One stack instance is shared by every test; holdGadget puts this same stack back in the
        // main hand each time.
        gadget = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("packengine:demo_gadget")));
    }

    /** Holds the gadget in hotbar slot 0 with no absorption, nothing playing. */
    static void holdGadget() {
        player.getInventory().setSelectedSlot(0);
        player.setItemInHand(InteractionHand.MAIN_HAND, gadget);
        // One tick lets the host process the hand change before absorption is zeroed, so nothing
        // from that tick is left over.
        host.tick();
        player.setAbsorptionAmount(0);
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) host.tick();
    }

    @Test
    void playRunsTheNamedExtraWithItsEventsThenEnds() {
        holdGadget();
        PacketDistributor.clearDeliveries();
        // playAnimation returns the extra's duration in ticks, 4 here, and -1 whenever nothing
        // starts, as the later tests show.
        assertEquals(4, PackEngineApi.playAnimation(player, "INSPECT"));
        assertTrue(PackEngineApi.isBusy(player));
        assertEquals("inspect", PackEngineApi.playingAnimation(player));
        // Starting an extra sends an animation payload to the holder as well.
        assertTrue(PacketDistributor.deliveries().stream().anyMatch(d -> d.player() == player
                && d.payloadId().equals(Identifier.parse("packengine:animation"))));

        // Trace: after tick 1 absorption is 0, after tick 2 it is 1 (the tick-2 event), after tick
        // 3 the extra is still busy, and after tick 4, its duration, it has ended.
        tick(1);
        assertEquals(0, player.getAbsorptionAmount());
        tick(1);
        assertEquals(1, player.getAbsorptionAmount());
        tick(1);
        assertTrue(PackEngineApi.isBusy(player));
        tick(1);
        assertFalse(PackEngineApi.isBusy(player));
        assertNull(PackEngineApi.playingAnimation(player));
    }

    @Test
    void cancelAReplacementOrAHotbarChangeEndsAnExtraEarly() {
        holdGadget();
        PackEngineApi.playAnimation(player, "inspect");
        // Cancelling clears the busy state at once, and over the next 3 ticks the tick-2 event
        // never fires.
        PackEngineApi.cancelAnimation(player);
        assertFalse(PackEngineApi.isBusy(player));
        tick(3);
        assertEquals(0, player.getAbsorptionAmount());

        PackEngineApi.playAnimation(player, "inspect");
        // Playing "wave" while "inspect" runs replaces it and returns wave's 2 ticks; absorption
        // ends at exactly 10, not 11, so the replaced extra's tick-2 event never fired.
        assertEquals(2, PackEngineApi.playAnimation(player, "wave"));
        assertEquals("wave", PackEngineApi.playingAnimation(player));
        tick(2);
        assertEquals(10, player.getAbsorptionAmount());
        assertFalse(PackEngineApi.isBusy(player));

        PackEngineApi.playAnimation(player, "inspect");
        // Moving to slot 1 ends the extra within one tick; absorption stays 10 after two more
        // ticks, so its tick-2 event never runs.
        player.getInventory().setSelectedSlot(1);
        tick(1);
        assertFalse(PackEngineApi.isBusy(player));
        tick(2);
        assertEquals(10, player.getAbsorptionAmount());
    }

    @Test
    void aUseAndAnExtraRefuseEachOther() {
        holdGadget();
        PackEngineApi.playAnimation(player, "inspect");
        // While an extra plays, using the item fails.
        assertEquals(InteractionResult.FAIL,
                player.gameMode.useItem(player, player.level(), gadget, InteractionHand.MAIN_HAND));
        PackEngineApi.cancelAnimation(player);

        // With nothing playing the use starts, after which playAnimation refuses the extra with
        // -1; the gadget's 2-tick use has ended after tick(2).
        assertEquals(InteractionResult.CONSUME,
                player.gameMode.useItem(player, player.level(), gadget, InteractionHand.MAIN_HAND));
        assertEquals(-1, PackEngineApi.playAnimation(player, "inspect"));
        assertNull(PackEngineApi.playingAnimation(player));
        tick(2);
        assertFalse(PackEngineApi.isBusy(player));
    }

    @Test
    void unknownNamesOtherItemsAndClientCallsPlayNothing() {
        holdGadget();
        assertEquals(-1, PackEngineApi.playAnimation(player, "nope"));
        // A client-side player gets -1 even when it holds a copy of the gadget.
        host.client.player.setItemInHand(InteractionHand.MAIN_HAND, gadget.copy());
        assertEquals(-1, PackEngineApi.playAnimation(host.client.player, "inspect"));
        // Paper is not a pack item, so the server player gets -1 as well.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.PAPER));
        assertEquals(-1, PackEngineApi.playAnimation(player, "inspect"));
        assertFalse(PackEngineApi.isBusy(player));
    }
}
