// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderTypes: only the members PackEngine calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** The render types PackEngine draws with. */
public final class RenderTypes {
    /**
     * Each factory builds a new record, equal by value to any other with the same name, texture
     * and target.
     */
    private RenderTypes() {
    }

    public static RenderType entitySolid(Identifier texture) {
        return new RenderType("entity_solid", texture, OutputTarget.MAIN_TARGET);
    }

    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", texture, OutputTarget.MAIN_TARGET);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType("entity_translucent", texture, OutputTarget.ITEM_ENTITY_TARGET);
    }

    public static RenderType armorCutoutNoCull(Identifier texture) {
        return new RenderType("armor_cutout_no_cull", texture, OutputTarget.MAIN_TARGET);
    }

    public static RenderType entityGlint() {
        return new RenderType("entity_glint", null, OutputTarget.MAIN_TARGET);
    }

    public static RenderType glintTranslucent() {
        return new RenderType("glint_translucent", null, OutputTarget.ITEM_ENTITY_TARGET);
    }
}
