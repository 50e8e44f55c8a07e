// Stand-in for Legendary Survival Overhaul's sfiomn.legendarysurvivaloverhaul.api.bodydamage.BodyDamageUtil:
// keeps each player's body part health, healed up to the part's maximum and read back by the host.
package sfiomn.legendarysurvivaloverhaul.api.bodydamage;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class BodyDamageUtil {
    /** Every part starts at, and heals up to, this health. */
    public static final float MAX_PART_HEALTH = 10f;

    private static final Map<UUID, Map<BodyPartEnum, Float>> HEALTH = new HashMap<>();

    private BodyDamageUtil() {
    }

    public static synchronized void healBodyPart(Player player, BodyPartEnum part, float amount) {
        Map<BodyPartEnum, Float> parts = of(player);
        parts.put(part, Math.min(parts.get(part) + amount, MAX_PART_HEALTH));
    }

    public static synchronized float getHealth(Player player, BodyPartEnum part) {
        return of(player).get(part);
    }

    public static float getMaxHealth(Player player, BodyPartEnum part) {
        return MAX_PART_HEALTH;
    }

    /** Host side: sets a part's health (0 to the maximum), e.g. to injure it before a heal. */
    public static synchronized void setHealth(Player player, BodyPartEnum part, float health) {
        of(player).put(part, Math.max(0f, Math.min(health, MAX_PART_HEALTH)));
    }

    private static Map<BodyPartEnum, Float> of(Player player) {
        return HEALTH.computeIfAbsent(player.getUUID(), id -> {
            Map<BodyPartEnum, Float> parts = new EnumMap<>(BodyPartEnum.class);
            for (BodyPartEnum part : BodyPartEnum.values()) parts.put(part, MAX_PART_HEALTH);
            return parts;
        });
    }
}
