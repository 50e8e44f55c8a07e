// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext: what a handler knows about
// the delivery (here only the receiving player).
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();
}
