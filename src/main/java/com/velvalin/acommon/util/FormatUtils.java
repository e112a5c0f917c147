package com.velvalin.acommon.util;

import com.velvalin.acommon.guava.Strings;

/**
 * Text formatting for display.
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    /**
     * Keeps the first and last characters and masks the rest with '*', e.g. 13812345678 with 3 and
     * 4 gives 138****5678. Text too short to mask is returned as it is.
     */
    public static String desensitizationStr(String str, int front, int end) {
        if (Strings.isNullOrEmpty(str) || front + end >= str.length()) {
            return str;
        }
        StringBuilder masked = new StringBuilder(str.substring(0, front));
        for (int i = front; i < str.length() - end; i++) {
            masked.append('*');
        }
        return masked.append(str.substring(str.length() - end)).toString();
    }
}
