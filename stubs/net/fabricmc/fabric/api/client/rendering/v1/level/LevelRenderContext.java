// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext: the
// frame being rendered (PackEngine reads none of it).
package net.fabricmc.fabric.api.client.rendering.v1.level;

public interface LevelRenderContext {
}
