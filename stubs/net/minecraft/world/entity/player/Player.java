// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: inventory (main hand = selected
// hotbar slot), abilities, food, item cooldowns, stats, and the messages it was sent (recorded).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Avatar {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final StatsCounter stats = new StatsCounter();
    private final List<Message> receivedMessages = new ArrayList<>();
    private int modelCustomisation = 0x7F;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    /** A message the player was sent; {@code overlay} for the action bar. */
    public record Message(Component text, boolean overlay) {
    }

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public String getScoreboardName() {
        return name;
    }

    @Override
    public float getEyeHeight() {
        // Fixed at 1.62 whatever the pose; Minecraft lowers the eyes when crouching or swimming.
        return 1.62F;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    public boolean isSpectator() {
        // Always false here; in Minecraft it follows the spectator game mode.
        return false;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Only the invulnerable ability decides here, whatever the source; Minecraft lets damage
        // that bypasses invulnerability through.
        return abilities.invulnerable;
    }

    @Override
    public HumanoidArm getMainArm() {
        return mainArm;
    }

    public void setMainArm(HumanoidArm arm) {
        this.mainArm = arm;
    }

    @Override
    public boolean isModelPartShown(PlayerModelPart part) {
        return (modelCustomisation & part.getMask()) == part.getMask();
    }

    // ---- equipment: the main hand is the selected hotbar slot ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setSelectedItem(stack);
        else super.setItemSlot(slot, stack);
    }

    /** Interacts with another entity: the held stack's interactLivingEntity for living targets. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        // The target's own interact is not tried here; Minecraft calls it before the held item's.
        if (entity instanceof LivingEntity living) {
            return getItemInHand(hand).interactLivingEntity(this, living, hand);
        }
        return InteractionResult.PASS;
    }

    /** Drops the stack as an item entity at the player's feet, added to the level. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        // throwRandomly is ignored and the item gets no motion or pickup delay, unlike Minecraft.
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    // ---- stats ----

    public void awardStat(Stat<?> stat) {
        awardStat(stat, 1);
    }

    public void awardStat(Stat<?> stat, int amount) {
        stats.increment(this, stat, amount);
    }

    public StatsCounter getStatsCounter() {
        return stats;
    }

    // ---- messages (recorded) ----

    public void sendSystemMessage(Component message) {
        receivedMessages.add(new Message(message, false));
    }

    public void displayClientMessage(Component message, boolean overlay) {
        receivedMessages.add(new Message(message, overlay));
    }

    public void sendOverlayMessage(Component message) {
        displayClientMessage(message, true);
    }

    /** Every message sent to this player, oldest first. */
    public List<Message> getReceivedMessages() {
        return Collections.unmodifiableList(receivedMessages);
    }
}
