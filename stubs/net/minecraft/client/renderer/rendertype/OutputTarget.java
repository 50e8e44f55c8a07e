// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.OutputTarget: only the members PackEngine calls.
package net.minecraft.client.renderer.rendertype;

/** The frame buffer a render type draws into. */
public final class OutputTarget {
    public static final OutputTarget MAIN_TARGET = new OutputTarget("main_target");
    public static final OutputTarget OUTLINE_TARGET = new OutputTarget("outline_target");
    public static final OutputTarget ITEM_ENTITY_TARGET = new OutputTarget("item_entity_target");

    private final String name;

    private OutputTarget(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
