// Stand-in for Minecraft's net.minecraft.server.packs.PackType: only the members PackEngine calls.
package net.minecraft.server.packs;

/** Which half of the game a pack's contents are for, and the folder they sit in. */
public enum PackType {
    CLIENT_RESOURCES("assets"),
    SERVER_DATA("data");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
