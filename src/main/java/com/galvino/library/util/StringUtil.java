package com.galvino.library.util;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * Same check as {@link CheckUtil#isEmpty(String)}.
     */
    public static boolean isEmpty(String str) {
        return CheckUtil.isEmpty(str);
    }
}
