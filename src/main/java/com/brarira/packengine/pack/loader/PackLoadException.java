package com.brarira.packengine.pack.loader;

/**
 * Thrown while reading or validating a single pack {@code .json} file.
 */
public class PackLoadException extends RuntimeException {

    /**
     * This exception is unchecked, and the message carries all context; no cause is kept.
     */
    public PackLoadException(String message) {
        super(message);
    }
}
