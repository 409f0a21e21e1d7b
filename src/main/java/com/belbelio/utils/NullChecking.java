/*
 * Static helpers that move a value between the non-null and nullable types of the Eclipse null
 * analysis without changing the value.
 */
package com.belbelio.utils;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Conversions between the {@link NonNull} and {@link Nullable} views of a value, for the null analysis.
 */
public final class NullChecking {

    private NullChecking() {
    }

    /**
     * Assert that a value is not null.
     *
     * @param value the value to check
     * @return the value, typed as non-null
     * @throws NullPointerException when the value is null
     */
    public static <T> @NonNull T neverNull(@Nullable T value) {
        if (value == null) {
            // The exception has no message, so the stack trace is the only clue to the caller.
            throw new NullPointerException();
        }
        return value;
    }

    /**
     * Type a value as nullable, so that it may be compared with null.
     *
     * @param value the value
     * @return the value, unchanged
     */
    public static <T> @Nullable T nullable(T value) {
        // Only the static type changes; the reference returned is the one passed in.
        return value;
    }
}
