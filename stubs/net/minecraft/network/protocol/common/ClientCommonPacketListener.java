// Stand-in for Minecraft's net.minecraft.network.protocol.common.ClientCommonPacketListener.
package net.minecraft.network.protocol.common;

import net.minecraft.network.PacketListener;

/**
 * Empty here, while Minecraft's interface declares the common packet handlers.
 */
public interface ClientCommonPacketListener extends PacketListener {
}
