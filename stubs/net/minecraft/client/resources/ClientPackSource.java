// Stand-in for Minecraft's net.minecraft.client.resources.ClientPackSource: only the members
// PackEngine's Fabric mixin targets.
package net.minecraft.client.resources;

import net.minecraft.server.packs.repository.BuiltInPackSource;

/** The client's built-in resource packs. */
public class ClientPackSource extends BuiltInPackSource {
}
