// Stand-in for Minecraft's net.minecraft.world.level.Level: a dimension with its entities (by id),
// game time, random source and damage sources.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final DamageSources damageSources = new DamageSources();
    protected final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public RegistryAccess registryAccess() {
        // Covers only the built-in registries, so data-pack registries that Minecraft's level
        // exposes are not found here.
        return RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    }

    public Entity getEntity(int id) {
        return entitiesById.get(id);
    }

    /**
     * Always returns true and replaces any entity with the same id; Minecraft's server level
     * refuses an entity whose UUID is already loaded.
     */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entitiesById.put(entity.getId(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entitiesById.remove(entity.getId());
    }

    /** A snapshot of the entities in this level. */
    public List<Entity> getAllEntities() {
        return new ArrayList<>(entitiesById.values());
    }

    public abstract List<? extends Player> players();

    /** Ticks every entity once and drops the removed ones; game time advances by one. */
    protected void tickEntities() {
        gameTime++;
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved()) entity.tick();
        }
        entitiesById.values().removeIf(Entity::isRemoved);
    }
}
