package com.obmerel.wootap.utils;

import android.text.InputFilter;
import android.text.Spanned;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null, empty or blank text.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    /**
     * True when the text is one or more ASCII digits.
     */
    public static boolean isNumeric(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * An input filter that keeps the text within maxLen, a Chinese (non-Latin) character
     * counting 2 and any other character 1.
     */
    public static InputFilter lengthResult(final int maxLen) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                int kept = length(dest, 0, dstart) + length(dest, dend, dest.length());
                int room = maxLen - kept;
                int i = start;
                while (i < end && room - weight(source.charAt(i)) >= 0) {
                    room -= weight(source.charAt(i));
                    i++;
                }
                if (i == end) {
                    return null;
                }
                if (i > start && Character.isHighSurrogate(source.charAt(i - 1))) {
                    i--;
                }
                return source.subSequence(start, i);
            }
        };
    }

    private static int length(CharSequence text, int start, int end) {
        int len = 0;
        for (int i = start; i < end; i++) {
            len += weight(text.charAt(i));
        }
        return len;
    }

    private static int weight(char c) {
        return c < 0x100 ? 1 : 2;
    }

    /**
     * Lower-case hex of the bytes, e.g. an NFC tag id {0x04, 0xA2} gives "04a2".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes == null) {
            return "";
        }
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0xF, 16));
            builder.append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString();
    }
}
