package com.cymevio.taida;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: RxJava finds the Android version through the system class loader, whose copy of the
 * framework cannot initialise outside Robolectric's sandbox. This answers with the sandbox's
 * version, which is what RxJava finds on a device.
 */
@Implements(className = "rx.internal.util.PlatformDependent")
public class ShadowPlatformDependent {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }
}
