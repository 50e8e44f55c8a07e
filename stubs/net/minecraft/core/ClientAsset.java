// Stand-in for Minecraft's net.minecraft.core.ClientAsset: an asset id with its texture path.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    Identifier id();

    interface Texture extends ClientAsset {
        Identifier texturePath();
    }

    /** A texture found at textures/&lt;path&gt;.png of its id. */
    record ResourceTexture(Identifier id, Identifier texturePath) implements Texture {
        public ResourceTexture(Identifier id) {
            this(id, id.withPath(p -> "textures/" + p + ".png"));
        }
    }
}
