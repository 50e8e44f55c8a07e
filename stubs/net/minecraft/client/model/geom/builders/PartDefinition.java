// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.PartDefinition: only the members PackEngine calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** One part as built: its boxes, pose and named children. */
public class PartDefinition {
    private final List<CubeDefinition> cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeDefinition> cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder builder, PartPose pose) {
        PartDefinition child = new PartDefinition(builder.getCubes(), pose);
        // Replacing an existing name here drops the replaced part's children; the game's
        // PartDefinition moves them onto the new child.
        children.put(name, child);
        return child;
    }

    public PartDefinition getChild(String name) {
        return children.get(name);
    }

    public ModelPart bake(int texWidth, int texHeight) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake(texWidth, texHeight)));
        List<ModelPart.Cube> bakedCubes = new ArrayList<>();
        for (CubeDefinition cube : cubes) bakedCubes.add(cube.bake(texWidth, texHeight));
        ModelPart part = new ModelPart(bakedCubes, baked);
        part.setInitialPose(pose);
        part.loadPose(pose);
        return part;
    }
}
