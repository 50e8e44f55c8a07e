package com.brarira.packengine.api;

import com.brarira.packengine.common.armor.ArmorBehavior;
import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.pack.definition.ArmorDefinition;
import com.brarira.packengine.pack.loader.PackJson;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Registration points for pack armor — the armor counterpart of {@link PackEngineApi}: armor extension readers,
 * custom pack sections, pack extension readers and worn-armor behaviors.
 */
public final class PackEngineArmorApi {

	/**
	 * Linked maps keep registration order when the registries are iterated.
	 */
	private static final Map<String, ExtensionReader> EXTENSIONS = new LinkedHashMap<>();
	private static final Map<String, SectionReader> SECTIONS = new LinkedHashMap<>();
	private static final Map<String, PackExtensionReader> PACK_EXTENSIONS = new LinkedHashMap<>();
	/**
	 * Unlike the maps, this list is handed out as is by behaviors().
	 */
	private static final List<ArmorBehavior> BEHAVIORS = new ArrayList<>();

	private PackEngineArmorApi() {
	}

	/** The functional shape of an armor extension reader: {@code (namespace, id, element) -> value}. */
	@FunctionalInterface
	public interface ExtensionReader {
		Object read(String namespace, String id, PackJson.Element element);
	}

	/** The functional shape of a custom pack section reader: {@code (namespace, json, assetRoot)}. */
	@FunctionalInterface
	public interface SectionReader {
		void read(String namespace, PackJson json, Path assetRoot) throws Exception;
	}

	/** The functional shape of a pack extension reader: {@code (packNamespace, element)}. */
	@FunctionalInterface
	public interface PackExtensionReader {
		void read(String packNamespace, PackJson.Element element);
	}

	/** Registers {@code reader} for the armor extension {@code key}; throws if the key is already registered. */
	public static synchronized void registerExtension(String key, ExtensionReader reader) {
		// The first registration wins; a duplicate throws and leaves the existing reader in place.
		if (EXTENSIONS.putIfAbsent(key, reader) != null) {
			throw new IllegalStateException("Armor extension '" + key + "' is already registered");
		}
	}

	/**
	 * Registers {@code reader} for the pack section {@code folder}. The PackEngine folders "items" and "armor"
	 * are rejected; throws if the folder is already registered.
	 */
	public static synchronized void registerSection(String folder, SectionReader reader) {
		// A null folder throws NullPointerException here. The match is case-sensitive, so "Items"
		// is accepted.
		if (folder.equals("items") || folder.equals("armor")) {
			throw new IllegalArgumentException("'" + folder + "' is a PackEngine folder");
		}
		if (SECTIONS.putIfAbsent(folder, reader) != null) {
			throw new IllegalStateException("Pack section '" + folder + "' is already registered");
		}
	}

	/** Registers {@code reader} for the pack extension {@code key}; throws if the key is already registered. */
	public static synchronized void registerPackExtension(String key, PackExtensionReader reader) {
		if (PACK_EXTENSIONS.putIfAbsent(key, reader) != null) {
			throw new IllegalStateException("Pack extension '" + key + "' is already registered");
		}
	}

	/** Adds a worn-armor behavior. */
	public static synchronized void addBehavior(ArmorBehavior behavior) {
		BEHAVIORS.add(behavior);
	}

	/**
	 * This is a read-only view without synchronization; it reflects later registrations.
	 */
	public static Map<String, ExtensionReader> extensions() {
		return Collections.unmodifiableMap(EXTENSIONS);
	}

	public static Map<String, SectionReader> sections() {
		return Collections.unmodifiableMap(SECTIONS);
	}

	public static Map<String, PackExtensionReader> packExtensions() {
		return Collections.unmodifiableMap(PACK_EXTENSIONS);
	}

	public static List<ArmorBehavior> behaviors() {
		// This returns the live mutable list, not a view, and reads are not synchronized with
		// addBehavior.
		return BEHAVIORS;
	}

	/** True if the stack is a PackEngine pack armor item. */
	public static boolean isPackArmor(ItemStack stack) {
		// Unlike PackEngineApi, a null stack throws here instead of returning false.
		return stack.getItem() instanceof PackEngineArmorItem;
	}

	/** The armor definition behind the stack, or {@code null} when it is not pack armor. */
	@Nullable
	public static ArmorDefinition definitionOf(ItemStack stack) {
		return stack.getItem() instanceof PackEngineArmorItem armor
				? armor.definition() : null;
	}
}
