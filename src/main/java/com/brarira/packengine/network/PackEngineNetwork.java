/*
 * Lists the three message types the mod sends, each with a name and its encode, decode and handle
 * functions, and forwards sends to the active Platform. PackEnginePayload builds its payload kinds
 * from MESSAGES when it loads, so a message class has to be listed here before it can be wrapped
 * and sent.
 */
package com.brarira.packengine.network;

import com.brarira.packengine.platform.Platform;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;

public final class PackEngineNetwork {
    public static final String PROTOCOL_VERSION = "2";

    public record Message<T>(Class<T> type, String name,
                             BiConsumer<T, FriendlyByteBuf> encoder,
                             Function<FriendlyByteBuf, T> decoder,
                             Consumer<T> handler) {
    }

    /**
     * Each name becomes the path of a packengine payload identifier, and classes are keyed into a
     * HashMap in this order, so a repeated class would replace the earlier entry.
     */
    public static final List<Message<?>> MESSAGES = List.of(
            new Message<>(PlayItemSoundPacket.class, "play_item_sound",
                    PlayItemSoundPacket::encode, PlayItemSoundPacket::decode, PlayItemSoundPacket::handle),
            new Message<>(StopItemSoundPacket.class, "stop_item_sound",
                    StopItemSoundPacket::encode, StopItemSoundPacket::decode, StopItemSoundPacket::handle),
            new Message<>(AnimationPacket.class, "animation",
                    AnimationPacket::encode, AnimationPacket::decode, AnimationPacket::handle)
    );

    private PackEngineNetwork() {
    }

    /**
     * Both send methods only forward to Platform.get(); which players actually receive the message
     * is decided there.
     */
    public static void sendToTrackingAndSelf(Entity entity, Object message) {
        Platform.get().sendToTrackingAndSelf(entity, message);
    }

    public static void sendToTracking(Entity entity, Object message) {
        Platform.get().sendToTracking(entity, message);
    }
}
