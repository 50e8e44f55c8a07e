// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderType: only the members PackEngine calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** How submitted geometry is drawn: a named pipeline, the texture it samples and its output target. */
public record RenderType(String name, @Nullable Identifier texture, OutputTarget outputTarget) {
}
