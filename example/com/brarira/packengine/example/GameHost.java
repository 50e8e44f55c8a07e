/*
 * Simulates one integrated server, one player and the client copy of that player, and steps them
 * together. A subclass constructor must call startClient before tick, render or use, because those
 * read client.player and client.level. Each tick runs the server and the loader's server hook,
 * copies position, selected slot and equipment to the client copy, and ticks the client. It then
 * renders a Frame, hands it to onFrame and runs the loader's frame hook. The abstract methods are
 * where each loader posts its own events.
 */
package com.brarira.packengine.example;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.audio.Channel;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.packengine.client.ClientUnequipHandler;
import com.brarira.packengine.client.anim.ThirdPersonAnimations;
import com.brarira.packengine.client.armor.ArmorWearer;
import com.brarira.packengine.client.armor.PackEngineArmorRenderer;
import com.brarira.packengine.client.armor.SkinLayers;
import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.runtime.UseTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * The game's part, whichever loader starts the mod: an integrated server with one player, the
 * client with its copy of that player, and ticks that render a frame after each client tick.
 * {@link NeoForgeHost} and {@link FabricHost} start the mod through their loader and post its
 * events where the game would. Where one of the mod's mixins would run in the game, the host calls
 * what the mixin hands on to.
 */
public abstract class GameHost {
    /**
     * Packed light with block and sky light both at their maximum of 15, one in each 16-bit half,
     * so frames draw the same whatever the world's lighting.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    public final MinecraftServer server = new MinecraftServer();
    public final ServerPlayer player = new ServerPlayer(server, server.overworld(), "Dev");
    public final Minecraft client = Minecraft.getInstance();
    /**
     * Filled by the subclass constructor with the mod tab's display items plus whatever the
     * loader's tab events added.
     */
    public final List<ItemStack> tabContents = new ArrayList<>();
    public final AvatarRenderer<AbstractClientPlayer> avatarRenderer = new WovenAvatarRenderer();
    /** Game ticks so far; the render clock follows them. */
    public int ticks;
    /** The last frame rendered, and who hears of each one. */
    @Nullable
    public Frame frame;
    /**
     * Starts as a no-op, so tick can call it unconditionally. Replacing it affects only frames
     * rendered afterwards.
     */
    public Consumer<Frame> onFrame = frame -> { };

    /**
     * What one frame submitted: the first-person hand with the held item, the held item as a GUI
     * icon and the worn armour, and the degrees the mod added to the camera's angles.
     */
    public record Frame(SubmitNodeStorage hand, SubmitNodeStorage gui, SubmitNodeStorage worn,
                        float yaw, float pitch, float roll) {
    }

    /** The ids of the payload types the mod registered with the loader, in order. */
    public abstract List<Identifier> payloadTypes();

    /** The ids of the payloads the client got since the last call, in order. */
    public abstract List<Identifier> takeReceived();

    /** The loader's events after the server ticked its players. */
    protected abstract void serverTicked();

    /** The loader's events after a client tick. */
    protected abstract void clientTicked();

    /** The loader's events after a rendered frame. */
    protected abstract void frameRendered();

    /** The degrees the loader's hook adds to the yaw, pitch and roll of the camera once it is set up. */
    protected abstract float[] cameraSetUp(Camera camera);

    /**
     * Joins the player and sets the client up: animations run on ticks, the view has a 70 degree
     * projection, and {@code soundStarted} hears of each sound that starts on a channel. Then the
     * client serves {@code packs} as its resource packs and reloads, running {@code listeners}.
     */
    protected void startClient(List<Pack> packs, Collection<? extends PreparableReloadListener> listeners,
                               BiConsumer<SoundInstance, Channel> soundStarted) {
        server.getPlayerList().placeNewPlayer(player);
        // The client's copy of the player carries the server player's entity id, as on a
        // connection.
        client.level = new ClientLevel();
        client.player = new LocalPlayer(client.level, "Dev");
        client.player.setId(player.getId());
        client.player.setUUID(player.getUUID());
        client.level.addFreshEntity(client.player);

        // The clock reads seconds as ticks / 20. Animations therefore advance 0.05 s per tick
        // however fast the host runs; at tick 40 the clock reads 2.0.
        Blaze3D.setClock(() -> ticks / 20.0);
        // 70 degree vertical field of view, 16:9 aspect, near plane 0.05 and far plane 256.
        RenderSystem.setProjectionMatrix(new Matrix4f().perspective((float) Math.toRadians(70), 16F / 9F, 0.05F, 256F));
        client.getSoundManager().getSoundEngine().addPlayListener(soundStarted);
        client.setResourcePacks(packs);
        listeners.forEach(client.getResourceManager()::registerReloadListener);
        // join blocks until the reload finishes, so packs and the listeners' data are loaded
        // before the constructor returns.
        client.reloadResourcePacks().join();
    }

    /** One game tick: the server and its players, then the client and a rendered frame. */
    public void tick() {
        // The supplier always answers true, so the server runs a whole tick with no time-left
        // check.
        server.tickServer(() -> true);
        serverTicked();
        // Counted after the server tick and before the client tick, so the clock, the client and
        // the frame all see the new count.
        ticks++;
        // The connection brings the server player's place and slots to the client's copy.
        client.player.setPos(player.position());
        // The selected slot is copied so that the client's main-hand item comes from the same slot
        // as the server's.
        client.player.getInventory().setSelectedSlot(player.getInventory().getSelectedSlot());
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.getItemBySlot(slot);
            // Only slots that differ are replaced, and always with a copy, so the client copy
            // never holds the server's stack object.
            if (!ItemStack.matches(stack, client.player.getItemBySlot(slot))) client.player.setItemSlot(slot, stack.copy());
        }
        // ItemInHandRendererMixin, at the head of the hand renderer's tick.
        ClientUnequipHandler.update(client.player, client.player.getMainHandItem());
        client.tick();
        clientTicked();
        // Rendering follows the client tick, so each frame shows the state that tick left.
        frame = render();
        onFrame.accept(frame);
        frameRendered();
    }

    /** A frame as the game renders it: the camera, the hand in first person, the GUI icon, the worn armour. */
    private Frame render() {
        LocalPlayer me = client.player;
        Camera camera = client.gameRenderer.mainCamera();
        // First or third person stays as the host set it.
        camera.setup(client.level, me, camera.isDetached(), false, 0);
        // The loader's hook runs after setup, so the angles it reports are measured against the
        // set-up camera.
        float[] angles = cameraSetUp(camera);

        // ItemInHandRendererMixin: the unequip phantom shows while it plays; pack items never swing or dip.
        ItemStack phantom = ClientUnequipHandler.getPhantomStack();
        SubmitNodeStorage hand = new SubmitNodeStorage();
        // Swing, equip progress and partial tick are all 0, so only the mod's own animation moves
        // the hand. While the phantom stack plays, it replaces the held item.
        client.gameRenderer.itemInHandRenderer.submitArmWithItem(me, 0, me.getXRot(), InteractionHand.MAIN_HAND, 0,
                phantom.isEmpty() ? me.getMainHandItem() : phantom, 0, new PoseStack(), hand, FULL_BRIGHT);

        SubmitNodeStorage gui = new SubmitNodeStorage();
        ItemStackRenderState icon = new ItemStackRenderState();
        // The GUI icon always uses the real held item, never the phantom.
        client.getItemModelResolver().updateForTopItem(icon, me.getMainHandItem(), ItemDisplayContext.GUI, client.level, me, 0);
        icon.submit(new PoseStack(), gui, FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0);

        SubmitNodeStorage worn = new SubmitNodeStorage();
        // Partial tick 0 matches the render clock, which advances only by whole ticks.
        AvatarRenderState state = avatarRenderer.createRenderState(me, 0);
        HumanoidModel<AvatarRenderState> model = avatarRenderer.getModel();
        // Posing comes before the mod's animations, and both come before the armour, which reads
        // the parts' poses.
        model.setupAnim(state);
        // HumanoidModelMixin, at the tail of setupAnim.
        ThirdPersonAnimations.apply(model, state);
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // The armour is read from the render state filled from the client copy, so it reflects the
        // equipment copied this tick.
        ItemStack[] armour = {state.headEquipment, state.chestEquipment, state.legsEquipment, state.feetEquipment};
        // A pack piece worn in another piece's slot, such as a helmet on the chest, is skipped and
        // draws nothing.
        for (int i = 0; i < slots.length; i++) {
            // HumanoidArmorLayerMixin: pack armour worn in its own slot draws through the mod.
            if (armour[i].getItem() instanceof PackEngineArmorItem piece && piece.definition().slot().equipmentSlot == slots[i]) {
                PackEngineArmorRenderer.renderWorn(armour[i], ArmorWearer.of(state), piece.definition().renderAs(), model,
                        state, new PoseStack(), worn, FULL_BRIGHT);
            }
        }
        return new Frame(hand, gui, worn, angles[0], angles[1], angles[2]);
    }

    /** Puts {@code stack} in the main hand, uses it as a right click would and ticks until the use is over. */
    public InteractionResult use(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // A tick before the use lets the client copy and the hand renderer pick up the new item
        // first.
        tick();
        InteractionResult result = player.gameMode.useItem(player, player.level(), stack, InteractionHand.MAIN_HAND);
        // Ticks until UseTracker says the use ended, capped at 600 ticks (30 seconds at 20 ticks
        // per second). An item whose use is not tracked adds no ticks.
        for (int i = 0; i < 600 && UseTracker.isUsing(player); i++) {
            tick();
        }
        // The result is what useItem returned, not anything that happened during the following
        // ticks.
        return result;
    }

    /** The avatar renderer as the mod's mixins weave it into the game. */
    private static final class WovenAvatarRenderer extends AvatarRenderer<AbstractClientPlayer> {
        @Override
        public AvatarRenderState createRenderState() {
            // Every state made here is a WornState, which is what lets extractRenderState cast it
            // to ArmorWearer.
            return new WornState();
        }

        @Override
        public void extractRenderState(AbstractClientPlayer entity, AvatarRenderState state, float partialTick) {
            super.extractRenderState(entity, state, partialTick);
            // LivingEntityRendererMixin, then AvatarRendererMixin, at the tails of these fills.
            ((ArmorWearer) state).packengine$setWearer(entity);
            SkinLayers.hide(entity, state);
        }
    }

    /** A render state carrying its wearer, as LivingEntityRenderStateMixin makes every one. */
    private static final class WornState extends AvatarRenderState implements ArmorWearer {
        /**
         * Null until extractRenderState sets it. The armour renderer reads the wearer from the
         * state, not from the entity.
         */
        @Nullable
        private LivingEntity wearer;

        @Override
        public @Nullable LivingEntity packengine$wearer() {
            return wearer;
        }

        @Override
        public void packengine$setWearer(@Nullable LivingEntity wearer) {
            this.wearer = wearer;
        }
    }
}
