// Stand-in for Minecraft's net.minecraft.network.chat.Style: a component's colour and formats.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

/**
 * Holds only a colour and a set of formats, while the game's Style also carries click and hover
 * events, insertion text and font.
 */
public record Style(Integer color, Set<ChatFormatting> formats) {
    public static final Style EMPTY = new Style(null, Set.of());

    public Style applyFormats(ChatFormatting... add) {
        Integer c = color;
        EnumSet<ChatFormatting> f = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        for (ChatFormatting format : add) {
            if (format == ChatFormatting.RESET) {
                c = null;
                f.clear();
            } else if (format.isColor()) {
                c = format.getColor();
            } else {
                f.add(format);
            }
        }
        return new Style(c, Set.copyOf(f));
    }

    public Style withColor(int rgb) {
        return new Style(rgb, formats);
    }

    public boolean isBold() {
        return formats.contains(ChatFormatting.BOLD);
    }

    public boolean isItalic() {
        return formats.contains(ChatFormatting.ITALIC);
    }
}
