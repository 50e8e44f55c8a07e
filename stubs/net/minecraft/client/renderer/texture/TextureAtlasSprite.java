// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite: only the members PackEngine calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** A named region of a texture atlas. */
public record TextureAtlasSprite(Identifier atlas, Identifier contents) {
}
