package com.brarira.packengine.api;

import com.brarira.packengine.client.armor.ArmorRenderHook;
import com.brarira.packengine.pack.definition.ArmorDefinition;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side rendering contributors for pack armor — the counterpart of {@link PackEngineArmorApi}: render hooks,
 * worn-stack providers and skin-layer rules. The lists are thread-safe.
 */
public final class PackEngineArmorClientApi {

	/**
	 * Copy-on-write lists let render code iterate while hooks are added; each add copies the
	 * array, and iteration never throws ConcurrentModificationException.
	 */
	private static final List<ArmorRenderHook> RENDER_HOOKS = new CopyOnWriteArrayList<>();
	private static final List<WornStacks> WORN_STACKS = new CopyOnWriteArrayList<>();
	private static final List<SkinLayerRule> SKIN_LAYER_RULES = new CopyOnWriteArrayList<>();

	private PackEngineArmorClientApi() {
	}

	/** Adds a hook for worn-armor rendering. */
	public static void addRenderHook(ArmorRenderHook hook) {
		RENDER_HOOKS.add(hook);
	}

	/** Adds a provider that feeds worn stacks into a consumer. */
	public static void addWornStacks(WornStacks provider) {
		WORN_STACKS.add(provider);
	}

	/** Adds a skin-layer rule. */
	public static void addSkinLayerRule(SkinLayerRule rule) {
		SKIN_LAYER_RULES.add(rule);
	}

	public static List<ArmorRenderHook> renderHooks() {
		// This returns the live list, so callers can also add to or remove from it.
		return RENDER_HOOKS;
	}

	public static List<WornStacks> wornStacks() {
		return WORN_STACKS;
	}

	public static List<SkinLayerRule> skinLayerRules() {
		return SKIN_LAYER_RULES;
	}

	/** The functional shape of a worn-stack provider: sink worn stacks into the consumer. */
	@FunctionalInterface
	public interface WornStacks {
		void collect(LivingEntity entity, Consumer<ItemStack> sink);
	}

	/** The functional shape of a skin-layer rule: add hidden regions into the set. */
	@FunctionalInterface
	public interface SkinLayerRule {
		/**
		 * Rules only add to the shared set, so a region hidden by one rule stays hidden whatever
		 * later rules do.
		 */
		void addHidden(Player entity, Set<ArmorDefinition.SkinRegion> hidden);
	}
}
