/*
 * Runs the mod end to end through a GameHost chosen from the arguments, and prints the ids the mod
 * registered, its tab contents and its payload types. For each pack item it resets the player,
 * uses the item and reports only what that use changed, by skipping commands counted beforehand
 * and draining payloads before and after. Last, it puts the first armour on, waits out any
 * cooldown and uses a camera-bone item while onFrame prints every rendered frame.
 */
package com.brarira.packengine.example;

import com.brarira.packengine.common.init.PackEngineItems;
import com.brarira.packengine.common.item.PackEngineItem;

import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Starts PackEngine on a game folder as NeoForge would (or Fabric, given {@code fabric}), prints
 * what it registered, uses each pack item and prints what the use changed, then wears the first
 * pack armour, uses the first item with a camera bone again and prints what each frame rendered.
 * Usage: {@code Example <gameDir> [fabric]}.
 */
public final class Example {

    public static void main(String[] args) {
        // With no arguments the current folder is the game folder. A second argument other than
        // exactly "fabric" (case-sensitive) picks NeoForge.
        Path gameDir = Path.of(args.length > 0 ? args[0] : ".");
        GameHost host = args.length > 1 && args[1].equals("fabric") ? new FabricHost(gameDir) : new NeoForgeHost(gameDir);

        PackEngineItems.getPackItemIds().forEach(id -> System.out.println("item:    " + id));
        PackEngineItems.getArmorIds().forEach(id -> System.out.println("armour:  " + id));
        System.out.println("tab:     " + PackEngineItems.TAB_ID + " registered="
                + BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(PackEngineItems.TAB_ID));
        host.tabContents.forEach(stack -> System.out.println("  in tab: " + BuiltInRegistries.ITEM.getKey(stack.getItem())));
        host.payloadTypes().forEach(id -> System.out.println("payload: " + id));

        ServerPlayer player = host.player;
        for (PackEngineItem item : PackEngineItems.getPackItems()) {
            // Health and food are both reset to 10 before each use, so healing, feeding or cost
            // shows as a change from the same starting point.
            player.setHealth(10);
            player.getFoodData().setFoodLevel(10);
            // Drains payloads left from start-up or earlier uses and discards them, so the call
            // after the use reports only this use's payloads.
            host.takeReceived();
            int commands = host.server.getCommands().getExecutedCommands().size();
            InteractionResult result = host.use(new ItemStack(item, 2));
            System.out.println("use " + BuiltInRegistries.ITEM.getKey(item) + ": " + result);
            System.out.println("  health " + player.getHealth() + ", food " + player.getFoodData().getFoodLevel()
                    + ", absorption " + player.getAbsorptionAmount());
            player.getActiveEffects().forEach(effect -> System.out.println("  effect " + effect));
            ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
            System.out.println("  in hand " + held.getCount() + " x " + BuiltInRegistries.ITEM.getKey(held.getItem())
                    + ", on cooldown " + player.getCooldowns().isOnCooldown(new ItemStack(item)));
            host.server.getCommands().getExecutedCommands().stream().skip(commands)
                    .forEach(c -> System.out.println("  command /" + c.command() + " at permission " + c.permissionLevel()));
            host.takeReceived().forEach(id -> System.out.println("  client got " + id));
        }

        host.client.getResourcePacks().forEach(pack -> System.out.println("client pack: " + pack.getId()));
        // Only the first armour id, if there is one, goes on the HEAD slot whatever its piece is.
        // render draws a piece only in its own slot, so any other piece leaves the worn count at
        // zero.
        PackEngineItems.getArmorIds().stream().findFirst().ifPresent(id ->
                player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(BuiltInRegistries.ITEM.getValue(id))));
        PackEngineItem item = PackEngineItems.getPackItems().stream()
                .filter(i -> i.getDefinition().hasCameraBone()).findFirst().orElse(null);
        if (item == null) return;
        ItemStack stack = new ItemStack(item, 2);
        while (player.getCooldowns().isOnCooldown(stack)) host.tick();
        System.out.println("frames using " + BuiltInRegistries.ITEM.getKey(item) + " (vertices submitted; camera offsets in degrees):");
        // Set only now, so the earlier uses and the cooldown wait print no frames. Every tick of
        // the following use prints one line.
        host.onFrame = frame -> System.out.println(String.format(Locale.ROOT,
                "  tick %3d: first person %4d, gui %4d, worn armour %4d; yaw %+6.2f pitch %+6.2f roll %+6.2f",
                host.ticks, frame.hand().vertexCount(), frame.gui().vertexCount(), frame.worn().vertexCount(),
                frame.yaw(), frame.pitch(), frame.roll()));
        host.use(stack);
    }
}
