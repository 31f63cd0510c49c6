/*
 * Logging entry points for this package whose bodies are empty, so calls produce no output.
 */
package com.galvino.library.timessquare;

final class Logr {
    public static void d(String string, Object... varArgs) {
    }

    public static void d(String string) {
    }
}
