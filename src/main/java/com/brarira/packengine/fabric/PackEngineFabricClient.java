package com.brarira.packengine.fabric;

import com.brarira.packengine.PackEngine;
import com.brarira.packengine.client.CameraAnimationHandler;
import com.brarira.packengine.client.renderer.PackEngineArmorItemModel;
import com.brarira.packengine.client.renderer.PackEngineItemModel;
import com.brarira.packengine.fabric.mixin.CameraInvoker;
import com.brarira.packengine.platform.PackEngineEvents;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.item.ItemModels;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Vector3fc;

public final class PackEngineFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Client receivers for every payload kind. The server-side types are registered in the
        // common initializer.
        FabricNetwork.registerClient();

        // Item model files naming these types decode with the matching codecs. A model naming an
        // unregistered type can't be read.
        ItemModels.ID_MAPPER.put(PackEngine.GEO_MODEL_TYPE, PackEngineItemModel.Unbaked.MAP_CODEC);
        ItemModels.ID_MAPPER.put(PackEngine.ARMOR_MODEL_TYPE, PackEngineArmorItemModel.Unbaked.MAP_CODEC);

        // Runs once at the end of every client tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> PackEngineEvents.clientTickEnd());
        // Runs once at the end of every rendered frame.
        LevelRenderEvents.END_MAIN.register(context -> PackEngineEvents.renderTickEnd());
        // Runs once the client has left a level for another.
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register((client, level) -> PackEngineEvents.clientLevelUnload());

        // Runs on every disconnect from a server.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                PackEngineEvents.clientLogout());

        // Synchronous listener: runs on each client resource reload, including the first load.
        ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).registerReloadListener(
                new SimpleSynchronousResourceReloadListener() {
                    // Must be unique among Fabric reload listener ids.
                    private final Identifier id =
                            Identifier.fromNamespaceAndPath("packengine", "geo_assets");

                    @Override
                    public Identifier getFabricId() {
                        return this.id;
                    }

                    @Override
                    public void onResourceManagerReload(ResourceManager manager) {
                        PackEngineEvents.resourceReload();
                    }
                });
    }

    /**
     * CameraMixin's work once the camera is set up: the offsets are added to the camera's yaw and
     * pitch, so normal mouse look stays intact. setRotation rebuilds the rotation and the up and left
     * vectors with no roll, so the roll then turns all three about the view axis, in the sense
     * NeoForge's camera angles event turns the view.
     */
    public static void animateCamera(Camera camera, CameraInvoker invoker) {
        if (!CameraAnimationHandler.applies(camera)) return;
        invoker.packengine$setRotation(camera.yRot() + CameraAnimationHandler.yawOffset(),
                camera.xRot() + CameraAnimationHandler.pitchOffset());
        float roll = (float) Math.toRadians(CameraAnimationHandler.rollOffset());
        camera.rotation().rotateZ(-roll);
        Vector3fc forward = camera.forwardVector();
        invoker.packengine$up().rotateAxis(roll, forward.x(), forward.y(), forward.z());
        invoker.packengine$left().rotateAxis(roll, forward.x(), forward.y(), forward.z());
    }
}
