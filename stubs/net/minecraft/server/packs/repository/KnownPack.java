// Stand-in for Minecraft's net.minecraft.server.packs.repository.KnownPack: only the members PackEngine calls.
package net.minecraft.server.packs.repository;

/** Identifies a pack that both sides know by name and version. */
public record KnownPack(String namespace, String id, String version) {
}
