/*
 * Sets up the mod's single Forge channel and assigns message ids. Each entry of
 * PackEngineNetwork.MESSAGES gets the next id as a client-bound message, and the melee-attack
 * packet takes the id after them as the one server-bound message in this class. register() must
 * run before anything is sent on CHANNEL.
 */
package com.brarira.packengine.forge;

import com.brarira.packengine.network.MeleeAttackPacket;
import com.brarira.packengine.network.PackEngineNetwork;
import com.brarira.packengine.runtime.MeleeAttacks;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ForgeNetwork {

    /**
     * The same literal "4" is offered and required by both client and server, so a peer reporting
     * any other value is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("packengine", "main"),
            () -> "4",
            "4"::equals,
            "4"::equals);

    private ForgeNetwork() {}

    public static void register() {
        // Ids follow list order. With three messages they get 0, 1 and 2, and the melee packet
        // gets 3, so both sides must build MESSAGES in the same order.
        int id = 0;
        for (PackEngineNetwork.Message<?> message : PackEngineNetwork.MESSAGES) {
            register(id++, message);
        }
        CHANNEL.messageBuilder(MeleeAttackPacket.class, id, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, buf) -> buf.writeByte(m.action()))
                .decoder(buf -> new MeleeAttackPacket(buf.readByte()))
                .consumerMainThread((m, ctx) -> {
                    // The sender is null when the packet did not come from a player connection,
                    // and such packets are dropped without calling MeleeAttacks.
                    ServerPlayer sender = ctx.get().getSender();
                    if (sender != null) MeleeAttacks.handle(sender, m.action());
                })
                .add();
    }

    /** Each {@link PackEngineNetwork.Message} becomes a clientbound Forge
     *  {@code messageBuilder(...)} chain whose consumer runs on the main thread. */
    private static <T> void register(int id, PackEngineNetwork.Message<T> message) {
        Consumer<T> handler = message.handler();
        CHANNEL.messageBuilder(message.type(), id, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(message.encoder())
                .decoder(message.decoder())
                .consumerMainThread((m, ctx) -> handler.accept(m))
                .add();
    }
}
