// Stand-in for Legendary Survival Overhaul's sfiomn.legendarysurvivaloverhaul.api.bodydamage.BodyPartEnum:
// the body parts whose health LSO tracks.
package sfiomn.legendarysurvivaloverhaul.api.bodydamage;

public enum BodyPartEnum {
    HEAD,
    RIGHT_ARM,
    LEFT_ARM,
    CHEST,
    RIGHT_LEG,
    RIGHT_FOOT,
    LEFT_LEG,
    LEFT_FOOT
}
