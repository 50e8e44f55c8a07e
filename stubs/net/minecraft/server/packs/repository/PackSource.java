// Stand-in for Minecraft's net.minecraft.server.packs.repository.PackSource: only the members PackEngine calls.
package net.minecraft.server.packs.repository;

import java.util.function.UnaryOperator;

import net.minecraft.network.chat.Component;

/** Where a pack comes from: decorates its name and says whether it is enabled on its own. */
public interface PackSource {
    PackSource DEFAULT = create(UnaryOperator.identity(), true);
    /**
     * Leaves names undecorated, while the game's BUILT_IN adds a translated built-in source label.
     */
    PackSource BUILT_IN = create(UnaryOperator.identity(), true);

    Component decorate(Component name);

    boolean shouldAddAutomatically();

    static PackSource create(UnaryOperator<Component> decorator, boolean addAutomatically) {
        return new PackSource() {
            @Override
            public Component decorate(Component name) {
                return decorator.apply(name);
            }

            @Override
            public boolean shouldAddAutomatically() {
                return addAutomatically;
            }
        };
    }
}
