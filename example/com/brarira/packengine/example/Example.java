package com.brarira.packengine.example;

import com.brarira.packengine.common.init.PackEngineItems;
import com.brarira.packengine.common.item.PackEngineItem;

import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Starts PackEngine on a game folder as NeoForge would, prints what it registered, then uses
 * each pack item and prints what the use changed. Usage: {@code Example <gameDir>}.
 */
public final class Example {

    public static void main(String[] args) {
        NeoForgeHost host = new NeoForgeHost(Path.of(args.length > 0 ? args[0] : "."));

        PackEngineItems.getPackItemIds().forEach(id -> System.out.println("item:    " + id));
        PackEngineItems.getArmorIds().forEach(id -> System.out.println("armour:  " + id));
        System.out.println("tab:     " + PackEngineItems.TAB_ID + " registered="
                + BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(PackEngineItems.TAB_ID));
        host.tabContents.forEach(stack -> System.out.println("  in tab: " + BuiltInRegistries.ITEM.getKey(stack.getItem())));
        NetworkRegistry.registrations().forEach(r -> System.out.println("payload: " + r.type().id()));

        ServerPlayer player = host.player;
        for (PackEngineItem item : PackEngineItems.getPackItems()) {
            player.setHealth(10);
            player.getFoodData().setFoodLevel(10);
            PacketDistributor.clearDeliveries();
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
            PacketDistributor.deliveries().forEach(d -> System.out.println("  client got " + d.payloadId()));
        }
    }
}
