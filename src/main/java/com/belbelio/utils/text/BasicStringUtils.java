/*
 * Holds a single helper that upper-cases the first character of a string.
 */
package com.belbelio.utils.text;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Small string helpers.
 */
public final class BasicStringUtils {

    private BasicStringUtils() {
    }

    /**
     * Upper-case the first character of a string, e.g. <i>city</i> gives <i>City</i>.
     *
     * @param text the text to capitalize
     * @return the text with its first character upper-cased; an empty text stays empty
     */
    public static @NonNull String capitalizeFirst(@NonNull String text) {
        if (text.isEmpty()) {
            return text;
        }
        // For city, Character.toUpperCase gives C, and concatenating it with substring(1), which
        // is ity, yields City.
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
