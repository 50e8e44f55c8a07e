/*
 * Wraps each registered message in its own CustomPacketPayload type. When the class loads, the
 * static block turns every PackEngineNetwork.MESSAGES entry into a Kind that holds a
 * packengine:<name> type and a stream codec delegating to that message's encoder and decoder. To
 * send, wrap finds the Kind by the message's runtime class. On receipt, the codec rebuilds the
 * payload and Kind.handle passes the inner message to its handler.
 */
package com.brarira.packengine.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PackEnginePayload<T>(Kind<T> kind, T message) implements CustomPacketPayload {

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return kind.type();
    }

    public record Kind<T>(PackEngineNetwork.Message<T> message,
                          Type<PackEnginePayload<T>> type,
                          StreamCodec<FriendlyByteBuf, PackEnginePayload<T>> codec) {

        public void handle(PackEnginePayload<T> payload) {
            message.handler().accept(payload.message());
        }
    }

    public static final List<Kind<?>> KINDS;
    private static final Map<Class<?>, Kind<?>> BY_CLASS = new HashMap<>();

    static {
        List<Kind<?>> kinds = new ArrayList<>();
        for (PackEngineNetwork.Message<?> message : PackEngineNetwork.MESSAGES) {
            Kind<?> kind = kind(message);
            kinds.add(kind);
            BY_CLASS.put(message.type(), kind);
        }
        KINDS = Collections.unmodifiableList(kinds);
    }

    private static <T> Kind<T> kind(PackEngineNetwork.Message<T> message) {
        Type<PackEnginePayload<T>> type =
                new Type<>(Identifier.fromNamespaceAndPath("packengine", message.name()));
        // The decoder has to stamp each decoded payload with its own Kind, but that Kind is only
        // created after the codec exists, so this one-element array lets the lambda read it once
        // it is filled in just below.
        @SuppressWarnings("unchecked")
        Kind<T>[] self = new Kind[1];
        StreamCodec<FriendlyByteBuf, PackEnginePayload<T>> codec = StreamCodec.of(
                (buf, payload) -> message.encoder().accept(payload.message(), buf),
                buf -> new PackEnginePayload<>(self[0], message.decoder().apply(buf))
        );
        self[0] = new Kind<>(message, type, codec);
        return self[0];
    }

    @SuppressWarnings("unchecked")
    public static <T> PackEnginePayload<T> wrap(T message) {
        // Lookup matches the exact runtime class, and any class not listed in MESSAGES throws
        // instead of returning a payload.
        Kind<T> kind = (Kind<T>) BY_CLASS.get(message.getClass());
        if (kind == null) {
            throw new IllegalArgumentException("Not a PackEngine message: " + message.getClass());
        }
        return new PackEnginePayload<>(kind, message);
    }
}
