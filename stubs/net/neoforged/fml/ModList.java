// Stand-in for FML's net.neoforged.fml.ModList: the loaded mods, which the host adds by id and content root.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.jarcontents.JarContents;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.locating.IModFile;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    /** One loaded mod: its id and the folder or jar its files are in. */
    private record LoadedMod(String modId, Path root) implements IModFileInfo, IModFile, JarContents {
        @Override
        public IModFile getFile() {
            return this;
        }

        @Override
        public JarContents getContents() {
            return this;
        }

        @Override
        public List<Path> getContentRoots() {
            return List.of(root);
        }

        @Override
        public String getFileName() {
            Path name = root.getFileName();
            return name == null ? root.toString() : name.toString();
        }
    }

    // Kept in the order the host added them.
    private final Map<String, LoadedMod> mods = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public synchronized boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    /**
     * Lists only the mods added through addMod, each with a file of its own; in FML one mod file
     * may hold several mods.
     */
    public synchronized List<IModFileInfo> getModFiles() {
        return new ArrayList<>(mods.values());
    }

    /** Host side: adds a loaded mod whose files are in {@code contentRoot} (a folder or a jar). */
    public synchronized void addMod(String modId, Path contentRoot) {
        mods.put(modId, new LoadedMod(modId, contentRoot));
    }

    /** Host side: removes a mod again. */
    public synchronized void removeMod(String modId) {
        mods.remove(modId);
    }
}
