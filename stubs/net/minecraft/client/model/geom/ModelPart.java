// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart: only the members PackEngine calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A node of a baked entity model: a pose (pixels, radians), its cubes and its named children. */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public Map<String, ModelPart> children() {
        return children;
    }

    public List<Cube> cubes() {
        return cubes;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    public PartPose storePose() {
        return new PartPose(x, y, z, xRot, yRot, zRot, xScale, yScale, zScale);
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
        xScale = pose.xScale();
        yScale = pose.yScale();
        zScale = pose.zScale();
    }

    public PartPose getInitialPose() {
        return initialPose;
    }

    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
    }

    /** Puts this part and every part under it back at its initial pose. */
    public void resetPose() {
        loadPose(initialPose);
        for (ModelPart child : children.values()) child.resetPose();
    }

    public void copyFrom(ModelPart other) {
        loadPose(other.storePose());
    }

    /** Moves the stack into this part's frame: offset in pixels, then Z-Y-X rotation, then scale. */
    public void translateAndRotate(PoseStack stack) {
        stack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            stack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            stack.scale(xScale, yScale, zScale);
        }
    }

    public void render(PoseStack stack, VertexConsumer buffer, int light, int overlay) {
        render(stack, buffer, light, overlay, -1);
    }

    /** Writes this part's cubes and its children's into the buffer, 4 vertices per face. */
    public void render(PoseStack stack, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible || (cubes.isEmpty() && children.isEmpty())) return;
        stack.pushPose();
        translateAndRotate(stack);
        if (!skipDraw) {
            PoseStack.Pose pose = stack.last();
            for (Cube cube : cubes) cube.compile(pose, buffer, light, overlay, color);
        }
        for (ModelPart child : children.values()) child.render(stack, buffer, light, overlay, color);
        stack.popPose();
    }

    /** A box of six textured faces, in pixels. */
    public static final class Cube {
        public final Polygon[] polygons;
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;

        public Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth,
                    float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight) {
            minX = x;
            minY = y;
            minZ = z;
            maxX = x + width;
            maxY = y + height;
            maxZ = z + depth;
            float x0 = x - growX, y0 = y - growY, z0 = z - growZ;
            float x1 = maxX + growX, y1 = maxY + growY, z1 = maxZ + growZ;
            if (mirror) {
                float t = x1;
                x1 = x0;
                x0 = t;
            }
            Vertex a = new Vertex(x0, y0, z0), b = new Vertex(x1, y0, z0), c = new Vertex(x1, y1, z0),
                    d = new Vertex(x0, y1, z0), e = new Vertex(x0, y0, z1), f = new Vertex(x1, y0, z1),
                    g = new Vertex(x1, y1, z1), h = new Vertex(x0, y1, z1);
            // Box UV: the faces unfold around (texU, texV) with the box's width, height and depth.
            float u0 = texU, u1 = texU + depth, u2 = u1 + width, u3 = u2 + width, u4 = u2 + depth, u5 = u4 + width;
            float v0 = texV, v1 = texV + depth, v2 = v1 + height;
            float sx = mirror ? -1.0F : 1.0F;
            // Every cube here always gets all six faces, and a mirrored box only has its side
            // normals' x flipped while each face keeps its corner order; the game's Cube builds
            // only the faces in its set of visible faces and also reverses the corner order of
            // every face when mirrored.
            polygons = new Polygon[] {
                    new Polygon(new Vertex[] {f, e, a, b}, u2, v0, u3, v1, texWidth, texHeight, 0, -1, 0),
                    new Polygon(new Vertex[] {c, d, h, g}, u1, v1, u2, v0, texWidth, texHeight, 0, 1, 0),
                    new Polygon(new Vertex[] {a, e, h, d}, u0, v1, u1, v2, texWidth, texHeight, -sx, 0, 0),
                    new Polygon(new Vertex[] {b, a, d, c}, u1, v1, u2, v2, texWidth, texHeight, 0, 0, -1),
                    new Polygon(new Vertex[] {f, b, c, g}, u2, v1, u4, v2, texWidth, texHeight, sx, 0, 0),
                    new Polygon(new Vertex[] {e, f, g, h}, u4, v1, u5, v2, texWidth, texHeight, 0, 0, 1)
            };
        }

        public void compile(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int color) {
            Matrix4f matrix = pose.pose();
            Matrix3f normalMatrix = pose.normal();
            Vector3f pos = new Vector3f();
            Vector3f normal = new Vector3f();
            for (Polygon polygon : polygons) {
                normalMatrix.transform(polygon.normalX, polygon.normalY, polygon.normalZ, normal);
                for (Vertex vertex : polygon.vertices) {
                    matrix.transformPosition(vertex.x / 16.0F, vertex.y / 16.0F, vertex.z / 16.0F, pos);
                    buffer.addVertex(pos.x, pos.y, pos.z, color, vertex.u, vertex.v, overlay, light,
                            normal.x, normal.y, normal.z);
                }
            }
        }
    }

    /** A face: four vertices with texture coordinates and a face normal. */
    public static final class Polygon {
        public final Vertex[] vertices;
        public final float normalX;
        public final float normalY;
        public final float normalZ;

        Polygon(Vertex[] corners, float u0, float v0, float u1, float v1, float texWidth, float texHeight,
                float normalX, float normalY, float normalZ) {
            vertices = new Vertex[] {
                    corners[0].withUv(u1 / texWidth, v0 / texHeight),
                    corners[1].withUv(u0 / texWidth, v0 / texHeight),
                    corners[2].withUv(u0 / texWidth, v1 / texHeight),
                    corners[3].withUv(u1 / texWidth, v1 / texHeight)
            };
            this.normalX = normalX;
            this.normalY = normalY;
            this.normalZ = normalZ;
        }
    }

    /** A corner in pixels, with texture coordinates. */
    public record Vertex(float x, float y, float z, float u, float v) {
        Vertex(float x, float y, float z) {
            this(x, y, z, 0.0F, 0.0F);
        }

        Vertex withUv(float u, float v) {
            return new Vertex(x, y, z, u, v);
        }
    }
}
