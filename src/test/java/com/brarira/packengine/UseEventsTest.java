/*
 * Defines four pack items whose use_events fire on chosen use ticks, right-clicks each on the
 * server, and advances the game one tick at a time. After each tick it checks health, food,
 * absorption, fire, effects, commands or sounds. Tick-0 events apply inside the right click, and
 * each host.tick moves the use on by one tick. End events fire on the tick equal to the item's
 * duration, after which UseTracker reports no running use. The static player is shared, so each
 * test calls reset() first.
 */
package com.brarira.packengine;

import static com.brarira.packengine.TestGame.item;
import static org.junit.jupiter.api.Assertions.*;

import com.brarira.packengine.example.NeoForgeHost;
import com.brarira.packengine.runtime.UseTracker;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UseEventsTest {

    @TempDir
    static Path dir;
    static NeoForgeHost host;
    static ServerPlayer player;

    @BeforeAll
    static void start() {
        // The files sit under pack demo, so each item registers as packengine:demo_<id>, the id
        // stack() builds.
        host = TestGame.start(dir, Map.of(
                "packengine/demo/items/tonic.json", item("tonic", """
                        "duration": 6, "use_events": [
                          {"type": "damage", "tick": 0, "amount": 3, "source": "magic"},
                          {"type": "absorption", "tick": 1, "amount": 3},
                          {"type": "heal", "tick": 2, "amount": 4},
                          {"type": "extinguish", "tick": 2},
                          {"type": "food", "tick": 3, "nutrition": 4, "saturation": 0.5},
                          {"type": "absorption", "timing": "end", "amount": 1, "mode": "set"}]"""),
                "packengine/demo/items/brew.json", item("brew", """
                        "duration": 3, "use_events": [
                          {"type": "effect", "tick": 0, "effect": "minecraft:speed", "duration": 100, "mode": "extend"},
                          {"type": "effect", "tick": 0, "effect": "minecraft:haste", "duration": 100, "mode": "max"},
                          {"type": "effect", "tick": 0, "effect": "minecraft:strength", "duration": 100, "mode": "replace"},
                          {"type": "effect", "tick": 0, "effect": "minecraft:luck", "duration": 100, "amplifier": 1, "visible": false},
                          {"type": "effect", "tick": 0, "effect": "minecraft:instant_health"},
                          {"type": "effect", "tick": 0, "effect": "minecraft:no_such_effect"},
                          {"type": "remove_effect", "tick": 0, "effect": "minecraft:poison"},
                          {"type": "clear_effects", "tick": 1, "category": "harmful"},
                          {"type": "clear_effects", "tick": 2, "category": "beneficial"},
                          {"type": "clear_effects", "tick": 3}]"""),
                "packengine/demo/items/bell.json", item("bell", """
                        "duration": 2, "use_events": [
                          {"type": "command", "tick": 1, "command": "/give @s minecraft:paper", "permission": 4},
                          {"type": "command", "tick": 2, "command": "say hi"},
                          {"type": "sound", "tick": 1, "sound": "ring", "volume": 0.5, "pitch": 2}]"""),
                "packengine/demo/items/clock.json", item("clock", """
                        "duration": 10, "use_events": [
                          {"type": "absorption", "amount": 1, "from": 2, "to": 8, "interval": 3},
                          {"type": "absorption", "amount": 100, "timing": "end"},
                          {"type": "absorption", "amount": 1000, "tick": 1, "animation": "drink"},
                          {"type": "heal", "amount": 1, "interval": 4},
                          {"type": "heal", "amount": 5, "tick": 50},
                          {"type": "food", "nutrition": 1}]""")));
        player = host.player;
    }

    static ItemStack stack(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("packengine:demo_" + id)));
    }

    /** Selects the stack in the main hand for a tick, as the game would before a right click. */
    static void hold(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.tick();
    }

    /** The server side of a right click with the held stack; tick-0 events fire here. */
    static void rightClick(ItemStack stack) {
        player.gameMode.useItem(player, player.level(), stack, InteractionHand.MAIN_HAND);
    }

    /**
     * Health 10, food 10, no absorption and no effects, so every test's expected numbers count
     * from the same base.
     */
    static void reset() {
        player.setHealth(10);
        player.getFoodData().setFoodLevel(10);
        player.setAbsorptionAmount(0);
        player.removeAllEffects();
    }

    @Test
    void healFoodDamageAbsorptionAndExtinguishLandOnTheirTicks() {
        reset();
        // Fire lasts 100 ticks, so within this use only the tick-2 extinguish event can end it.
        player.setRemainingFireTicks(100);
        ItemStack tonic = stack("tonic");
        hold(tonic);
        rightClick(tonic);
        // Tick 0: magic damage of 3 takes health from 10 to 7, and the tick-1 absorption has not
        // fired yet.
        assertEquals(7, player.getHealth());
        assertSame(player.damageSources().magic(), player.getLastDamageSource());
        assertEquals(0, player.getAbsorptionAmount());

        host.tick();
        assertEquals(3, player.getAbsorptionAmount());
        assertEquals(7, player.getHealth());
        assertTrue(player.isOnFire());

        // Tick 2: heal 4 takes health from 7 to 11 and extinguish runs. Food stays 10 because its
        // event waits for tick 3, which adds 4 to make 14.
        host.tick();
        assertEquals(11, player.getHealth());
        assertFalse(player.isOnFire());
        assertEquals(10, player.getFoodData().getFoodLevel());

        host.tick();
        assertEquals(14, player.getFoodData().getFoodLevel());

        // Ticks 4 and 5 fire nothing, so the use is still running with absorption 3. Tick 6 equals
        // the duration: the end event in set mode replaces 3 with 1 and the use ends.
        host.tick();
        host.tick();
        assertEquals(3, player.getAbsorptionAmount());
        assertTrue(UseTracker.isUsing(player));
        host.tick();
        assertEquals(1, player.getAbsorptionAmount());
        assertFalse(UseTracker.isUsing(player));
    }

    @Test
    void effectModesMergeWithTheActiveEffectAndClearsGoByCategory() {
        reset();
        ItemStack brew = stack("brew");
        hold(brew);
        // Effects are added before the click so the tick-0 events merge with them: speed 50 at
        // amplifier 2, haste 50 at 2, strength 300 at 2, plus poison, slowness and glowing for the
        // removals and clears.
        player.addEffect(new MobEffectInstance(MobEffects.SPEED, 50, 2));
        player.addEffect(new MobEffectInstance(MobEffects.HASTE, 50, 2));
        player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 300, 2));
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 100));
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100));
        player.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100));
        rightClick(brew);

        // extend adds the durations, 50 + 100 = 150, and takes the event's amplifier 0. max keeps
        // the larger duration, 100, and the larger amplifier, 2. replace gives 100 at amplifier 0
        // even though the old effect was longer and stronger.
        MobEffectInstance speed = player.getEffect(MobEffects.SPEED);
        assertEquals(150, speed.getDuration());
        assertEquals(0, speed.getAmplifier());
        MobEffectInstance haste = player.getEffect(MobEffects.HASTE);
        assertEquals(100, haste.getDuration());
        assertEquals(2, haste.getAmplifier());
        MobEffectInstance strength = player.getEffect(MobEffects.STRENGTH);
        assertEquals(100, strength.getDuration());
        assertEquals(0, strength.getAmplifier());
        // With visible false, both particles and the icon are hidden; the amplifier 1 is applied
        // as given.
        MobEffectInstance luck = player.getEffect(MobEffects.LUCK);
        assertEquals(1, luck.getAmplifier());
        assertFalse(luck.isVisible());
        assertFalse(luck.showIcon());
        // Instant health heals at once and leaves no active effect; the unknown effect is skipped.
        assertEquals(14, player.getHealth());
        assertFalse(player.hasEffect(MobEffects.INSTANT_HEALTH));
        // Poison goes at tick 0 through remove_effect, while slowness waits for the tick-1 harmful
        // clear.
        assertFalse(player.hasEffect(MobEffects.POISON));
        assertTrue(player.hasEffect(MobEffects.SLOWNESS));

        // Tick 1 clears harmful effects only, so speed and glowing survive it.
        host.tick();
        assertFalse(player.hasEffect(MobEffects.SLOWNESS));
        assertTrue(player.hasEffect(MobEffects.SPEED));
        assertTrue(player.hasEffect(MobEffects.GLOWING));

        // Tick 2 clears beneficial effects and leaves glowing, which only the tick-3 clear with no
        // category removes.
        host.tick();
        assertEquals(1, player.getActiveEffects().size());
        assertTrue(player.hasEffect(MobEffects.GLOWING));

        host.tick();
        assertTrue(player.getActiveEffects().isEmpty());
    }

    @Test
    void commandsRunAsTheUserAtTheirPermissionAndSoundsReachTheClient() {
        reset();
        Commands commands = host.server.getCommands();
        // Commands are counted from here, so indices before and before + 1 pick out this use's two
        // commands.
        int before = commands.getExecutedCommands().size();
        ItemStack bell = stack("bell");
        hold(bell);
        // Cleared after hold so the delivery check only sees packets from this use.
        PacketDistributor.clearDeliveries();
        rightClick(bell);
        assertEquals(before, commands.getExecutedCommands().size());

        // Tick 1 runs the give command without its leading slash at permission 4, seen as OWNERS,
        // silently, with the player as source entity. The same tick sends the sound, which the
        // client plays as demo:ring at volume 0.5 and pitch 2.
        host.tick();
        Commands.ExecutedCommand give = commands.getExecutedCommands().get(before);
        assertEquals("give @s minecraft:paper", give.command());
        assertEquals(PermissionLevel.OWNERS, give.permissionLevel());
        assertTrue(give.silent());
        assertSame(player, give.source().getEntity());
        assertTrue(PacketDistributor.deliveries().stream().anyMatch(d -> d.player() == player
                && d.payloadId().equals(Identifier.parse("packengine:play_item_sound"))));
        SoundInstance ring = host.client.getSoundManager().getSoundEngine().activeSounds().stream()
                .filter(s -> s.getIdentifier().equals(Identifier.parse("demo:ring"))).findFirst().orElseThrow();
        assertEquals(0.5f, ring.getVolume());
        assertEquals(2f, ring.getPitch());

        // Tick 2 runs say hi, which names no permission and is expected at GAMEMASTERS.
        host.tick();
        Commands.ExecutedCommand say = commands.getExecutedCommands().get(before + 1);
        assertEquals("say hi", say.command());
        assertEquals(PermissionLevel.GAMEMASTERS, say.permissionLevel());
    }

    @Test
    void windowsIntervalsEndAndAnimationFiltersPickTheTicks() {
        reset();
        ItemStack clock = stack("clock");
        hold(clock);
        rightClick(clock);
        // Slot t holds the values after use tick t. Slot 0 is read straight after the click, which
        // already ran tick 0, so no tick is taken when t is 0.
        float[] absorption = new float[11];
        float[] health = new float[11];
        int[] food = new int[11];
        // Trace: absorption adds 1 at ticks 2, 5 and 8 and 100 at the end, for 103. Heal 1 fires
        // at ticks 0, 4 and 8, giving 11, 12 and 13, and the tick-50 heal of 5 lands on tick 10,
        // giving 18. Food gains 1 only at tick 10.
        for (int t = 0; t <= 10; t++) {
            if (t > 0) host.tick();
            absorption[t] = player.getAbsorptionAmount();
            health[t] = player.getHealth();
            food[t] = player.getFoodData().getFoodLevel();
        }
        // from 2 to 8 every 3 ticks, then "end"; the "drink"-only event never fires for an item
        // without that animation.
        assertArrayEquals(new float[] {0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 103}, absorption);
        // Every 4 ticks from 0, and a tick past the end lands on the end.
        assertArrayEquals(new float[] {11, 11, 11, 11, 12, 12, 12, 12, 13, 13, 18}, health);
        // An event with no tick fires once, at the end.
        assertArrayEquals(new int[] {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 11}, food);
        // Tick 10 equals the duration, so the use is over.
        assertFalse(UseTracker.isUsing(player));
    }
}
