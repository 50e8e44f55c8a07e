// Stand-in for Minecraft's net.minecraft.network.chat.Component: chat text, literal or translatable.
// Without a language loaded, a translatable component reads back as its key.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** The text of this component and its siblings. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    default MutableComponent copy() {
        MutableComponent copy = this instanceof MutableComponent m ? m.plainCopy() : literal(getString());
        copy.setStyle(getStyle());
        getSiblings().forEach(copy::append);
        return copy;
    }
}
