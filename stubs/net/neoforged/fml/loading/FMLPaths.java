// Stand-in for FML's net.neoforged.fml.loading.FMLPaths: only the game directory, set by the host.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    /**
     * Only GAMEDIR; FML also has mods and config entries.
     */
    GAMEDIR;

    // Until the host sets it, the game directory is the working directory.
    private volatile Path path = Path.of("").toAbsolutePath();

    public Path get() {
        return path;
    }

    /** Host side: points every path at the given game directory. */
    public static void loadAbsolutePaths(Path gameDir) {
        GAMEDIR.path = gameDir.toAbsolutePath().normalize();
    }
}
