// Stand-in for Legendary Survival Overhaul's sfiomn.legendarysurvivaloverhaul.api.thirst.ThirstUtil: keeps each
// player's thirst (hydration and hydration saturation), filled by drinks and read back by the host.
package sfiomn.legendarysurvivaloverhaul.api.thirst;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class ThirstUtil {
    public static final int MAX_HYDRATION = 20;

    private static final class Thirst {
        int hydration = MAX_HYDRATION;
        float saturation = 5f;
    }

    /**
     * Thirst here lives in one static map keyed by player UUID that is never cleared or saved,
     * unlike Legendary Survival Overhaul, which keeps it in a capability attached to each player.
     */
    private static final Map<UUID, Thirst> THIRST = new HashMap<>();

    private ThirstUtil() {
    }

    /** Adds hydration (up to MAX_HYDRATION) and saturation (never above the hydration reached). */
    public static synchronized void takeDrink(Player player, int hydration, float saturation) {
        Thirst thirst = of(player);
        thirst.hydration = Math.min(thirst.hydration + hydration, MAX_HYDRATION);
        thirst.saturation = Math.min(thirst.saturation + saturation, thirst.hydration);
    }

    public static synchronized int getHydration(Player player) {
        return of(player).hydration;
    }

    public static synchronized float getSaturation(Player player) {
        return of(player).saturation;
    }

    /** Host side: sets a player's thirst, e.g. to make them thirsty before a drink. */
    public static synchronized void setThirst(Player player, int hydration, float saturation) {
        Thirst thirst = of(player);
        thirst.hydration = Math.max(0, Math.min(hydration, MAX_HYDRATION));
        thirst.saturation = Math.max(0f, Math.min(saturation, thirst.hydration));
    }

    private static Thirst of(Player player) {
        return THIRST.computeIfAbsent(player.getUUID(), id -> new Thirst());
    }
}
