package com.galvino.library.util;

import tv.tok.util.Md5Utils;

/**
 * MD5 of text, as used for passwords before they are sent.
 */
public class MD5Util {

    /**
     * Lower-case hex MD5 of the string; the work is done by {@link Md5Utils#md5String(String)}.
     */
    public static String getMD5String(String str) {
        return Md5Utils.md5String(str);
    }
}
