// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: a packet for a listener type.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/**
 * Declares no methods, while the game's Packet requires type() and handle().
 */
public interface Packet<T extends PacketListener> {
}
