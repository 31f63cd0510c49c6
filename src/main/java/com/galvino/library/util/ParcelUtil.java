package com.galvino.library.util;

import com.galvino.library.Library;

/**
 * Looks resources up by name in the application package.
 */
public class ParcelUtil {

    /**
     * Id of the string resource with this name, or 0 if there is none.
     */
    public static int getStringId(String name) {
        return Library.resource.getIdentifier(name, "string", Library.context.getPackageName());
    }
}
