// Stand-in for Minecraft's CriteriaTriggers (in the package the project imports it from): the
// advancement triggers the project fires.
package net.minecraft.advancements.triggers;

public final class CriteriaTriggers {
    public static final ConsumeItemTrigger CONSUME_ITEM = new ConsumeItemTrigger();

    private CriteriaTriggers() {
    }
}
