// Stand-in for Minecraft's net.minecraft.server.packs.repository.PackCompatibility: only the members PackEngine calls.
package net.minecraft.server.packs.repository;

/** Whether a pack's format suits this game version. */
public enum PackCompatibility {
    TOO_OLD,
    TOO_NEW,
    UNKNOWN,
    COMPATIBLE;

    public boolean isCompatible() {
        return this == COMPATIBLE;
    }
}
