// Stand-in for Minecraft's net.minecraft.IdentifierException: thrown for a malformed Identifier.
package net.minecraft;

public class IdentifierException extends RuntimeException {
    public IdentifierException(String message) {
        super(message);
    }

    public IdentifierException(String message, Throwable cause) {
        super(message, cause);
    }
}
