// Stand-in for Minecraft's net.minecraft.server.packs.PackSelectionConfig: only the members PackEngine calls.
package net.minecraft.server.packs;

import net.minecraft.server.packs.repository.Pack;

/** Whether a pack is required, where it goes in the list, and whether it is pinned there. */
public record PackSelectionConfig(boolean required, Pack.Position defaultPosition, boolean fixedPosition) {
}
