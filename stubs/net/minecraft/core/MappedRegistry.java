// Stand-in for Minecraft's net.minecraft.core.MappedRegistry: the registry that holds what was registered.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultKey;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byIndex = new ArrayList<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** A registry whose getKey falls back to {@code defaultKey} for values it does not hold. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Identifier defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    /** Called before every read; the built-in registries load the vanilla data here. */
    protected void beforeLookup() {
    }

    /**
     * Registration is never closed here, while Minecraft freezes its built-in registries and then
     * throws on any further register call; this stub accepts new entries at any time.
     */
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byId.containsKey(entryKey.identifier())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey.identifier() + "' to registry " + key.identifier());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.identifier());
        }
        Holder.Reference<T> ref = new Holder.Reference<>(entryKey, value);
        byId.put(entryKey.identifier(), ref);
        byValue.put(value, ref);
        byIndex.add(value);
        return ref;
    }

    /** Binds a tag to the given entries (vanilla tag data and tests use this). */
    public synchronized void bindTag(TagKey<T> tag, List<Holder<T>> holders) {
        HolderSet.Named<T> set = tags.computeIfAbsent(tag, HolderSet.Named::new);
        for (Holder<T> old : set.contents()) {
            if (old instanceof Holder.Reference<T> ref) ref.tags.remove(tag);
        }
        set.bind(holders);
        for (Holder<T> h : holders) {
            if (h instanceof Holder.Reference<T> ref) ref.tags.add(tag);
        }
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Identifier getKey(T value) {
        beforeLookup();
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().identifier() : defaultKey;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        beforeLookup();
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int getId(T value) {
        beforeLookup();
        return byIndex.indexOf(value);
    }

    /**
     * An id that is not held gives null even when a default key was given, unlike Minecraft's
     * defaulted registries, such as the item registry, which return the default value instead.
     */
    @Override
    public T getValue(Identifier id) {
        beforeLookup();
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null ? null : ref.value();
    }

    @Override
    public T getValue(ResourceKey<T> entryKey) {
        return entryKey == null ? null : getValue(entryKey.identifier());
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        beforeLookup();
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return get(entryKey.identifier());
    }

    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        beforeLookup();
        return Optional.ofNullable(tags.get(tag));
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        beforeLookup();
        return new ArrayList<>(byId.values()).stream();
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        beforeLookup();
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public Set<Identifier> keySet() {
        beforeLookup();
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public int size() {
        beforeLookup();
        return byId.size();
    }

    @Override
    public Iterator<T> iterator() {
        beforeLookup();
        return new ArrayList<>(byIndex).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
