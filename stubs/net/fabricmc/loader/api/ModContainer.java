// Stand-in for Fabric Loader's net.fabricmc.loader.api.ModContainer: a loaded mod.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

/**
 * Fabric Loader's ModContainer also gives the mod's metadata and path lookups.
 */
public interface ModContainer {
    /** The folders (or jar roots) the mod's files are read from. */
    List<Path> getRootPaths();
}
