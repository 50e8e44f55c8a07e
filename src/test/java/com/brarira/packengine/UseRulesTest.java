/*
 * Defines pack items that exercise the rules around a use: consumables shrinking at their consume
 * tick and handing back a result item, multi-use durability, cooldowns shared by group,
 * requirements with failure messages, events aimed at an interacted entity, and refusal of a
 * second use. Each test drives the static server player through right clicks, host.use and ticks.
 * The player carries over between tests, so tests end by finishing the running use, waiting out
 * cooldowns or restoring the selected slot.
 */
package com.brarira.packengine;

import static com.brarira.packengine.TestGame.item;
import static org.junit.jupiter.api.Assertions.*;

import com.brarira.packengine.example.NeoForgeHost;
import com.brarira.packengine.runtime.UseTracker;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UseRulesTest {

    @TempDir
    static Path dir;
    static NeoForgeHost host;
    static ServerPlayer player;

    @BeforeAll
    static void start() {
        // Fields that end a text block finish with an escaped quote; an unescaped one would run
        // into the block's closing triple quote.
        host = TestGame.start(dir, Map.of(
                "packengine/demo/items/pill.json", item("pill", """
                        "type": "consumable", "stack_size": 4, "duration": 3, "consume_tick": 1,
                        "result_item": "minecraft:glass_bottle\""""),
                "packengine/demo/items/charm.json", item("charm", """
                        "use_mode": "multiple", "uses": 3, "duration": 2, "result_item": "minecraft:paper\""""),
                "packengine/demo/items/wand.json", item("wand", """
                        "duration": 2, "result_item": "minecraft:paper", "cooldown": 5, "cooldown_group": "magic\""""),
                "packengine/demo/items/rod.json", item("rod", """
                        "duration": 2, "cooldown": 3, "cooldown_group": "magic\""""),
                "packengine/demo/items/drop.json", item("drop", """
                        "type": "consumable", "duration": 1, "cooldown": 4"""),
                "packengine/demo/items/salve.json", item("salve", """
                        "duration": 1, "requirements": {"min_missing_health": 4, "min_missing_food": 2,
                          "required_effects": ["minecraft:regeneration"],
                          "forbidden_effects": ["minecraft:poison", "minecraft:nope"],
                          "on_fire": false, "failure_message": "Not now"}"""),
                "packengine/demo/items/oddity.json", item("oddity", """
                        "requirements": {"required_effects": "minecraft:nope", "failure_translation_key": "pe.oddity"}"""),
                "packengine/demo/items/leech.json", item("leech", """
                        "always_use": true, "duration": 3, "use_events": [
                          {"type": "damage", "tick": 1, "amount": 4, "source": "player", "target": "interacted"},
                          {"type": "heal", "tick": 1, "amount": 2}]""")));
        player = host.player;
    }

    static ItemStack stack(String id, int count) {
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("packengine:demo_" + id)), count);
    }

    static void hold(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.tick();
    }

    static InteractionResult rightClick(ItemStack stack) {
        return player.gameMode.useItem(player, player.level(), stack, InteractionHand.MAIN_HAND);
    }

    /**
     * Sums counts over inventory slots 0 to 35, the hotbar and main storage. Result items anywhere
     * there are counted; armour and offhand are not.
     */
    static int count(net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < 36; i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    /**
     * Ticks until UseTracker reports no running use, so the next step starts idle; a use that
     * never ended would keep this looping.
     */
    static void finish() {
        while (UseTracker.isUsing(player)) host.tick();
    }

    @Test
    void singleUseShrinksAtTheConsumeTickAndHandsBackTheResult() {
        player.getInventory().clearContent();
        ItemStack pill = stack("pill", 2);
        hold(pill);
        rightClick(pill);
        // The click is tick 0 and consume_tick is 1, so the count stays 2 until the next tick.
        assertEquals(2, pill.getCount());
        host.tick();
        assertEquals(1, pill.getCount());
        // The stack shrinks in place and stays in the hand, so the glass bottle goes into the
        // inventory instead.
        assertSame(pill, player.getMainHandItem());
        assertEquals(1, count(Items.GLASS_BOTTLE));
        finish();

        // The use that empties the stack puts the result in the freed hand.
        host.use(pill);
        assertTrue(player.getMainHandItem().is(Items.GLASS_BOTTLE));
        assertEquals(2, count(Items.GLASS_BOTTLE));

        // Creative keeps the charge and gets no result.
        player.getInventory().clearContent();
        // Survival is restored straight after the use so later steps and tests run in survival.
        player.setGameMode(GameType.CREATIVE);
        ItemStack kept = stack("pill", 1);
        host.use(kept);
        player.setGameMode(GameType.SURVIVAL);
        assertEquals(1, kept.getCount());
        assertEquals(0, count(Items.GLASS_BOTTLE));
    }

    @Test
    void multipleDamagesEachUseThenBreaksAndInfiniteKeepsItsStack() {
        player.getInventory().clearContent();
        ItemStack charm = stack("charm", 1);
        // uses 3 becomes the stack's max damage. Each use adds 1 damage and hands back one paper;
        // the third use reaches 3, breaks the stack and leaves the paper in the hand.
        assertEquals(3, charm.getMaxDamage());
        host.use(charm);
        assertEquals(1, charm.getDamageValue());
        assertEquals(1, count(Items.PAPER));
        host.use(charm);
        assertEquals(2, charm.getDamageValue());
        host.use(charm);
        assertTrue(charm.isEmpty());
        assertTrue(player.getMainHandItem().is(Items.PAPER));
        assertEquals(3, count(Items.PAPER));

        player.getInventory().clearContent();
        // The wand is neither consumable nor multiple, so a use changes neither count nor damage
        // and, as asserted, hands back no paper. The loop after it waits out the 5-tick cooldown
        // so the next test finds the magic group free.
        ItemStack wand = stack("wand", 1);
        host.use(wand);
        assertEquals(1, wand.getCount());
        assertEquals(0, wand.getDamageValue());
        assertEquals(0, count(Items.PAPER));
        while (player.getCooldowns().isOnCooldown(wand)) host.tick();
    }

    @Test
    void aCooldownBlocksTheItemAndItsGroupUntilItPasses() {
        ItemStack wand = stack("wand", 1);
        host.use(wand);
        // The window is measured from this game time. With used = 100, the rod fails at 100 to 104
        // and starts at 105, because the wand's 5-tick cooldown covers its whole magic group.
        long used = player.level().getGameTime();
        assertTrue(player.getCooldowns().isOnCooldown(wand));

        ItemStack rod = stack("rod", 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, rod);
        while (player.level().getGameTime() < used + 5) {
            assertEquals(InteractionResult.FAIL, rightClick(rod));
            assertFalse(UseTracker.isUsing(player));
            host.tick();
        }
        assertEquals(InteractionResult.CONSUME, rightClick(rod));
        assertTrue(UseTracker.isUsing(player));
        finish();
        while (player.getCooldowns().isOnCooldown(rod)) host.tick();

        // Using up the last of a stack still puts its item on cooldown.
        ItemStack last = stack("drop", 1);
        host.use(last);
        assertTrue(last.isEmpty());
        // The used stack is empty, so a fresh drop stack shows the cooldown sits on the item and
        // outlives the stack.
        assertTrue(player.getCooldowns().isOnCooldown(stack("drop", 1)));
    }

    @Test
    void requirementsRefuseWithTheirFailureMessage() {
        ItemStack salve = stack("salve", 1);
        hold(salve);
        // Meets every rule. Health 14 is 6 below 20, at least the 4 required; food 16 is 4 below
        // 20, at least 2; regeneration is present, poison is absent, and the player is not
        // burning.
        Runnable satisfy = () -> {
            player.setHealth(14);
            player.getFoodData().setFoodLevel(16);
            player.removeAllEffects();
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200));
            player.clearFire();
        };
        // Each breaks exactly one rule from the satisfied state: health 17 is only 3 below, food
        // 19 only 1, regeneration removed, poison added, set on fire.
        List<Runnable> violations = List.of(
                () -> player.setHealth(17),
                () -> player.getFoodData().setFoodLevel(19),
                () -> player.removeEffect(MobEffects.REGENERATION),
                () -> player.addEffect(new MobEffectInstance(MobEffects.POISON, 200)),
                () -> player.setRemainingFireTicks(100));
        for (Runnable violation : violations) {
            satisfy.run();
            violation.run();
            // Recorded before the click so get(messages) is the message this refusal sent.
            int messages = player.getReceivedMessages().size();
            assertEquals(InteractionResult.FAIL, rightClick(salve));
            assertFalse(UseTracker.isUsing(player));
            Player.Message message = player.getReceivedMessages().get(messages);
            assertTrue(message.overlay());
            assertEquals("Not now", message.text().getString());
        }
        // All met (an unknown forbidden effect is ignored): the use starts, with no message.
        satisfy.run();
        int messages = player.getReceivedMessages().size();
        assertEquals(InteractionResult.CONSUME, rightClick(salve));
        assertTrue(UseTracker.isUsing(player));
        assertEquals(messages, player.getReceivedMessages().size());
        finish();

        // An unknown required effect never passes; a translation key wins over a literal message.
        ItemStack oddity = stack("oddity", 1);
        hold(oddity);
        assertEquals(InteractionResult.FAIL, rightClick(oddity));
        // messages still points just past the salve's refusals, since the successful use sent
        // nothing.
        MutableComponent text = (MutableComponent) player.getReceivedMessages().get(messages).text();
        assertEquals("pe.oddity", text.getKey());
        // The client refuses too, but only the server sends the message.
        host.client.player.setItemInHand(InteractionHand.MAIN_HAND, oddity.copy());
        assertEquals(InteractionResult.FAIL,
                oddity.use(host.client.level, host.client.player, InteractionHand.MAIN_HAND));
        assertTrue(host.client.player.getReceivedMessages().isEmpty());
    }

    @Test
    void anInteractedTargetTakesItsEventsInsteadOfTheUser() {
        ServerPlayer bob = new ServerPlayer(host.server, host.server.overworld(), "Bob");
        host.server.getPlayerList().placeNewPlayer(bob);
        player.setHealth(10);
        ItemStack leech = stack("leech", 1);
        hold(leech);
        // With always_use, interacting with Bob starts the use. Its tick-1 events wait for the
        // next tick, so Bob is still at 20.
        assertEquals(InteractionResult.CONSUME, player.interactOn(bob, InteractionHand.MAIN_HAND));
        assertEquals(20, bob.getHealth());
        // Tick 1: Bob takes 4 player-sourced damage, 20 to 16, and the user heals 2, 10 to 12.
        host.tick();
        assertEquals(16, bob.getHealth());
        assertSame(player, bob.getLastDamageSource().getEntity());
        assertEquals(12, player.getHealth());
        finish();

        // A plain use has no interacted entity, so only the user's own event fires.
        host.use(leech);
        assertEquals(16, bob.getHealth());
        // The heal again gives 2, 12 to 14, while Bob stays at 16.
        assertEquals(14, player.getHealth());

        // Without always_use, right-clicking an entity is left to the game.
        ItemStack pill = stack("pill", 1);
        hold(pill);
        assertEquals(InteractionResult.PASS, player.interactOn(bob, InteractionHand.MAIN_HAND));
        assertFalse(UseTracker.isUsing(player));
    }

    @Test
    void aRunningUseRefusesAnotherAndEndsWhenTheHotbarSlotChanges() {
        ItemStack pill = stack("pill", 2);
        hold(pill);
        assertEquals(InteractionResult.CONSUME, rightClick(pill));
        assertEquals(InteractionResult.FAIL, rightClick(pill));

        // Another hotbar slot ends the use on the next tick. The count still being 2 two ticks
        // later shows the tick-1 consume never ran.
        player.getInventory().setSelectedSlot(1);
        host.tick();
        assertFalse(UseTracker.isUsing(player));
        host.tick();
        host.tick();
        assertEquals(2, pill.getCount());
        // Slot 0 is selected again so the main hand is slot 0 for other tests.
        player.getInventory().setSelectedSlot(0);
    }
}
