// Stand-in for Minecraft's net.minecraft.server.packs.metadata.MetadataSectionType: only the members PackEngine calls.
package net.minecraft.server.packs.metadata;

import com.mojang.serialization.Codec;

/** A named section of a pack's metadata file and the codec it reads with. */
public record MetadataSectionType<T>(String name, Codec<T> codec) {
}
