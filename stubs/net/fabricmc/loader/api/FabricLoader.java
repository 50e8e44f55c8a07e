// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader: the side, the game folder, the
// loaded mods and the entry points they declare. The host sets the side and game folder and adds each
// mod by its root, whose fabric.mod.json gives the mod's id and entry points.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private record Mod(List<Path> roots, Map<String, List<String>> entrypoints) implements ModContainer {
        @Override
        public List<Path> getRootPaths() {
            return roots;
        }
    }

    private final Map<String, Mod> mods = new LinkedHashMap<>();
    private EnvType environment = EnvType.CLIENT;
    private Path gameDir = Path.of(".");

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Only mods the host added count; Fabric Loader also lists built-in mods such as minecraft and
     * java.
     */
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public EnvType getEnvironmentType() {
        return environment;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Collection<ModContainer> getAllMods() {
        return List.copyOf(mods.values());
    }

    /** A new instance of every class the mods name under {@code key}, in mod order; each must be a {@code type}. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        mods.forEach((id, mod) -> {
            for (String name : mod.entrypoints().getOrDefault(key, List.of())) {
                try {
                    // Each call builds fresh instances; Fabric Loader makes each entry point's
                    // object once and hands back the same one on later calls.
                    out.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException | ClassCastException e) {
                    throw new IllegalStateException("Entry point " + name + " of mod " + id + " is not a " + type.getName(), e);
                }
            }
        });
        return out;
    }

    /** Host side: the physical side. */
    public void setEnvironmentType(EnvType environment) {
        this.environment = environment;
    }

    /** Host side: the game folder. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    /** Host side: loads the mod whose root holds {@code fabric.mod.json}. A mod added again replaces itself. */
    public void addMod(Path root) {
        try (Reader reader = Files.newBufferedReader(root.resolve("fabric.mod.json"))) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            Map<String, List<String>> entrypoints = new LinkedHashMap<>();
            if (json.has("entrypoints")) {
                // Only plain class-name strings are read; Fabric Loader also accepts objects
                // giving a value and an adapter, and method or field references.
                json.getAsJsonObject("entrypoints").entrySet().forEach(e -> entrypoints.put(e.getKey(),
                        e.getValue().getAsJsonArray().asList().stream().map(JsonElement::getAsString).toList()));
            }
            mods.put(json.get("id").getAsString(), new Mod(List.of(root), entrypoints));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
