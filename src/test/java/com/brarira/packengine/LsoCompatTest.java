/*
 * Tests the built-in legendarysurvivaloverhaul actions (thirst and body_heal) and addon actions
 * registered through UseActionRegistry. A "t:zap" action that records its power into ZAPS is
 * registered before the host starts, because item files are parsed during start. Standard error is
 * captured while the packs load, so one test can check that items whose actions fail to parse are
 * left out, each with its message. Other tests toggle the mod's presence in ModList to show that
 * the mod's actions do nothing when it is absent.
 */
package com.brarira.packengine;

import static org.junit.jupiter.api.Assertions.*;

import com.brarira.packengine.event.UseAction;
import com.brarira.packengine.event.UseActionRegistry;
import com.brarira.packengine.example.NeoForgeHost;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import sfiomn.legendarysurvivaloverhaul.api.bodydamage.BodyDamageUtil;
import sfiomn.legendarysurvivaloverhaul.api.bodydamage.BodyPartEnum;
import sfiomn.legendarysurvivaloverhaul.api.thirst.ThirstUtil;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LsoCompatTest {

    @TempDir
    static Path dir;
    static NeoForgeHost host;
    static ServerPlayer player;
    /**
     * Everything written to standard error while the packs loaded.
     */
    static String err;
    /**
     * Each time a zap action runs it appends its power here; tests clear it before using the
     * canteen.
     */
    static final List<Integer> ZAPS = new ArrayList<>();

    static String item(String id, String events) {
        // Each item uses for 2 ticks; events is spliced in as the raw use_events JSON array.
        return TestGame.item(id, "\"duration\": 2, \"use_events\": " + events);
    }

    @BeforeAll
    static void start() {
        // The factory reads "power" when an item is parsed, so the nopower item, which has none,
        // fails to parse and is skipped.
        UseActionRegistry.register("t:zap", json -> {
            int power = json.get("power").getAsInt();
            // The built action ignores user, target and stack and only records the power read at
            // parse time.
            return (user, target, stack) -> ZAPS.add(power);
        });
        PrintStream stderr = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // The capturing stream flushes on every write, so nothing is lost before it is read.
        System.setErr(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            host = TestGame.start(dir, Map.of(
                    "packengine/t/pack.json", "{}",
                    "packengine/t/items/canteen.json", item("canteen", """
                            [{"type": "legendarysurvivaloverhaul:thirst", "hydration": 6, "saturation": 2, "tick": 0},
                             {"type": "legendarysurvivaloverhaul:body_heal", "parts": ["head", "left_arm"], "amount": 3, "tick": 0},
                             {"type": "t:zap", "power": 7, "tick": 0}]"""),
                    "packengine/t/items/nopower.json", item("nopower", "[{\"type\": \"t:zap\"}]"),
                    "packengine/t/items/unknown.json", item("unknown", "[{\"type\": \"t:nope\"}]")));
        } finally {
            // Restoring in finally puts back the real standard error even if start throws.
            System.setErr(stderr);
        }
        err = captured.toString(StandardCharsets.UTF_8);
        player = host.player;
    }

    static void useCanteen() {
        host.use(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("packengine:t_canteen"))));
    }

    static UseAction action(String type, String json) throws Exception {
        return UseActionRegistry.create(type, JsonParser.parseString(json).getAsJsonObject());
    }

    static String parseError(String type, String json) {
        return assertThrows(IllegalArgumentException.class, () -> action(type, json)).getMessage();
    }

    @Test
    void packActionsFillThirstAndHealBodyPartsWithTheModPresent() {
        // Marking the mod present lets the canteen's thirst and body_heal actions take effect.
        ModList.get().addMod("legendarysurvivaloverhaul", dir);
        ThirstUtil.setThirst(player, 10, 0);
        for (BodyPartEnum part : BodyPartEnum.values()) BodyDamageUtil.setHealth(player, part, 4);
        ZAPS.clear();

        useCanteen();
        // Hydration 10 + 6 = 16 and saturation 0 + 2 = 2; head and left arm go 4 + 3 = 7, while
        // the unlisted right arm stays 4.
        assertEquals(16, ThirstUtil.getHydration(player));
        assertEquals(2, ThirstUtil.getSaturation(player));
        assertEquals(7, BodyDamageUtil.getHealth(player, BodyPartEnum.HEAD));
        assertEquals(7, BodyDamageUtil.getHealth(player, BodyPartEnum.LEFT_ARM));
        assertEquals(4, BodyDamageUtil.getHealth(player, BodyPartEnum.RIGHT_ARM));
        // The zap runs once with power 7.
        assertEquals(List.of(7), ZAPS);
    }

    @Test
    void withoutTheModTheActionsDoNothing() {
        ModList.get().removeMod("legendarysurvivaloverhaul");
        ThirstUtil.setThirst(player, 10, 0);
        BodyDamageUtil.setHealth(player, BodyPartEnum.HEAD, 4);
        ZAPS.clear();

        useCanteen();
        // Without the mod, hydration and head health keep their values, yet the addon zap still
        // records 7.
        assertEquals(10, ThirstUtil.getHydration(player));
        assertEquals(4, BodyDamageUtil.getHealth(player, BodyPartEnum.HEAD));
        assertEquals(List.of(7), ZAPS);
    }

    @Test
    void bodyPartNamesAndAll() throws Exception {
        ModList.get().addMod("legendarysurvivaloverhaul", dir);
        for (BodyPartEnum part : BodyPartEnum.values()) BodyDamageUtil.setHealth(player, part, 1);
        // A single string is accepted for parts, with surrounding spaces and any letter case; the
        // right foot goes 1 + 2 = 3 and the left foot stays 1.
        action("legendarysurvivaloverhaul:body_heal", "{\"parts\": \" Right_Foot \", \"amount\": 2}").execute(player, player, ItemStack.EMPTY);
        assertEquals(3, BodyDamageUtil.getHealth(player, BodyPartEnum.RIGHT_FOOT));
        assertEquals(1, BodyDamageUtil.getHealth(player, BodyPartEnum.LEFT_FOOT));
        action("legendarysurvivaloverhaul:body_heal", "{\"parts\": [\"all\"], \"amount\": 1}").execute(player, player, ItemStack.EMPTY);
        for (BodyPartEnum part : BodyPartEnum.values()) {
            // "all" adds 1 to every part: 2 everywhere, and 4 on the right foot, which already had
            // 3.
            assertEquals(part == BodyPartEnum.RIGHT_FOOT ? 4 : 2, BodyDamageUtil.getHealth(player, part), part.name());
        }

        String heal = "legendarysurvivaloverhaul:body_heal";
        // Parse rejects an unknown part, "all" mixed with named parts in either order, an empty
        // array, an amount of 0, and a thirst action with no positive hydration or saturation.
        assertEquals("unknown body part 'elbow'", parseError(heal, "{\"parts\": \"elbow\", \"amount\": 1}"));
        assertEquals("'all' cannot be combined with individual body parts", parseError(heal, "{\"parts\": [\"head\", \"all\"], \"amount\": 1}"));
        assertEquals("'all' cannot be combined with individual body parts", parseError(heal, "{\"parts\": [\"all\", \"head\"], \"amount\": 1}"));
        assertEquals("'parts' must not be an empty array", parseError(heal, "{\"parts\": [], \"amount\": 1}"));
        assertEquals("'amount' must be positive", parseError(heal, "{\"parts\": \"head\", \"amount\": 0}"));
        assertEquals("at least one of 'hydration' or 'saturation' must be positive",
                parseError("legendarysurvivaloverhaul:thirst", "{\"hydration\": 0}"));
    }

    @Test
    void addonActionErrorsSkipTheItem() {
        // Items whose actions fail to parse are never registered.
        assertFalse(BuiltInRegistries.ITEM.containsKey(Identifier.parse("packengine:t_nopower")));
        assertFalse(BuiltInRegistries.ITEM.containsKey(Identifier.parse("packengine:t_unknown")));
        // The message names the failing element's index and the action type; for an unknown type
        // it also lists the registered addon values, t:zap among them.
        assertTrue(err.contains("element 0: 'type' custom action \"t:zap\" failed to parse"), err);
        assertTrue(err.contains("'type' has unknown value \"t:nope\""), err);
        assertTrue(err.contains("registered addon values: "), err);
        assertTrue(err.contains("t:zap"), err);
    }
}
