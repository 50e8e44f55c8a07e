// Stand-in for Minecraft's net.minecraft.world.item.Item: an item type with its default components and
// the use hooks (use, useOn, interactLivingEntity, getUseDuration, onUseTick, finishUsingItem, releaseUsing).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.component.DamageResistant;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final ResourceKey<Item> id;
    private final String descriptionId;
    private final Properties properties;
    private DataComponentMap components;

    public Item(Properties properties) {
        this.properties = properties;
        this.id = properties.id;
        // A missing id is accepted here; Minecraft's constructor throws for an item whose id was
        // not set.
        this.descriptionId = id == null ? "item.unregistered" : id.identifier().toLanguageKey("item");
        if (id != null) {
            properties.components.putIfAbsent(DataComponents.ITEM_NAME, Component.translatable(descriptionId));
            properties.components.putIfAbsent(DataComponents.ITEM_MODEL, id.identifier());
        }
    }

    /** The default components; delayed ones are resolved against the built-in registries on first call. */
    public synchronized DataComponentMap components() {
        if (components == null) {
            DataComponentMap.Builder builder = DataComponentMap.builder();
            properties.components.forEach((type, value) -> set(builder, type, value));
            HolderLookup.Provider registries = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
            properties.delayed.forEach((type, fn) -> set(builder, type, fn.apply(registries)));
            components = builder.build();
        }
        return components;
    }

    @SuppressWarnings("unchecked")
    private static <T> void set(DataComponentMap.Builder builder, DataComponentType<T> type, Object value) {
        builder.set(type, (T) value);
    }

    @Override
    public Item asItem() {
        return this;
    }

    public Holder<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public int getDefaultMaxStackSize() {
        return components().getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public Component getName(ItemStack stack) {
        return stack.getComponents().getOrDefault(DataComponents.ITEM_NAME, Component.translatable(descriptionId));
    }

    public Component getName() {
        return components().getOrDefault(DataComponents.ITEM_NAME, Component.translatable(descriptionId));
    }

    /** Items carry no enchantments here, so only an explicit glint override makes a stack shine. */
    public boolean isFoil(ItemStack stack) {
        // Always false here; Minecraft's Item.isFoil gives true for an enchanted stack.
        return false;
    }

    /** Equippable items go on in their slot; items with a use duration start being used. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // No consumable check comes first here; Minecraft's Item.use starts consuming a stack with
        // a consumable component before trying the equippable swap.
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable != null && equippable.swappable()) {
            return equippable.swapWithEquipmentSlot(stack, player);
        }
        if (getUseDuration(stack, player) > 0) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Always 0 here, so the base use never starts using; Minecraft's gives the consumable's
        // duration, or 72000 for a stack that blocks attacks.
        return 0;
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Returns the stack untouched; Minecraft's applies a consumable component's effects and
        // uses one up.
        return stack;
    }

    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        return false;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltipAdder, TooltipFlag flag) {
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return Optional.empty();
    }

    public boolean canFitInsideContainerItems() {
        return true;
    }

    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction action, Player player) {
        return false;
    }

    public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack other, Slot slot, ClickAction action, Player player, SlotAccess access) {
        return false;
    }

    /** The loader's extension: may this enchantment go on the stack (at an enchanting table or anvil). */
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        return enchantment.value().isSupportedItem(stack);
    }

    /** The loader's extension: is this enchantment offered for the stack at an enchanting table. */
    public boolean isPrimaryItemFor(ItemStack stack, Holder<Enchantment> enchantment) {
        return enchantment.value().isPrimaryItem(stack);
    }

    @Override
    public String toString() {
        return id == null ? "Item[unregistered]" : id.identifier().toString();
    }

    /** Context handed to appendHoverText. */
    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        HolderLookup.Provider registries();

        static TooltipContext of(HolderLookup.Provider registries) {
            return () -> registries;
        }
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        private final Map<DataComponentType<?>, Function<HolderLookup.Provider, ?>> delayed = new LinkedHashMap<>();

        public Properties() {
            // Only stack size and attribute modifiers are defaults here; Minecraft also starts
            // every item with lore, enchantments, repair cost, rarity and tooltip defaults.
            components.put(DataComponents.MAX_STACK_SIZE, 64);
            components.put(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            return component(DataComponents.MAX_STACK_SIZE, maxStackSize);
        }

        public Properties durability(int maxDamage) {
            component(DataComponents.MAX_DAMAGE, maxDamage);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }

        public Properties fireResistant() {
            return component(DataComponents.DAMAGE_RESISTANT, new DamageResistant(DamageResistant.IS_FIRE));
        }

        public Properties enchantable(int value) {
            return component(DataComponents.ENCHANTABLE, new Enchantable(value));
        }

        public Properties equippable(EquipmentSlot slot) {
            return component(DataComponents.EQUIPPABLE, Equippable.builder(slot).build());
        }

        public Properties attributes(ItemAttributeModifiers modifiers) {
            return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers);
        }

        public Properties repairable(Item repairItem) {
            return delayedComponent(DataComponents.REPAIRABLE, registries ->
                    new net.minecraft.world.item.enchantment.Repairable(net.minecraft.core.HolderSet.direct(repairItem.builtInRegistryHolder())));
        }

        public Properties repairable(TagKey<Item> repairItems) {
            return delayedComponent(DataComponents.REPAIRABLE, registries ->
                    new net.minecraft.world.item.enchantment.Repairable(registries.<Item>lookupOrThrow(net.minecraft.core.registries.Registries.ITEM).getOrThrow(repairItems)));
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            delayed.remove(type);
            if (value == null) components.remove(type);
            else components.put(type, value);
            return this;
        }

        public <T> Properties delayedComponent(DataComponentType<T> type, Function<HolderLookup.Provider, T> value) {
            components.remove(type);
            delayed.put(type, value);
            return this;
        }
    }
}
