package com.galvino.library.util;

import com.galvino.library.Library;
import com.cymevio.taida.util.CustomToastUtil;

/**
 * Short toasts that need no Context: they are shown on Library.context, as the centred text toast
 * of {@link CustomToastUtil}.
 */
public class ToastUtil {

    /**
     * Must be called on the main thread. Empty text shows nothing.
     */
    public static void toast(String text) {
        CustomToastUtil.showCenterToast(Library.context, text);
    }
}
