package com.velvalin.acommon.guava;

/**
 * String helpers used across the app.
 */
public final class Strings {

    private Strings() {
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Full-width characters to half-width: the ideographic space becomes a space and the other
     * full-width ASCII forms (U+FF01 to U+FF5E) their ASCII letters. Null stays null.
     */
    public static String ToDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * Chinese corner brackets become square brackets and line breaks and tabs are dropped, so the
     * text wraps evenly in a TextView. Null stays null.
     */
    public static String stringFilter(String str) {
        if (str == null) {
            return null;
        }
        return str.replace('【', '[').replace('】', ']').replaceAll("[\\r\\n\\t]", "").trim();
    }
}
