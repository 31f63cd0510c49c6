package com.elrario.sdk.discovery;

public final class Throttle {

    // Sleeps the calling thread for the given number of seconds. An interrupt ends the pause early
    // and stays set for the caller.
    public static void pause(int seconds) {
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void delay(int seconds) {
        pause(seconds);
    }

    // Parses a time given as [[hours:]minutes:]seconds[.fraction] into milliseconds; 0 when it is
    // not a time.
    public static long parseTime(String value) {
        try {
            double seconds = 0;
            int start = 0;
            for (int i = 0; i <= value.length(); i++) {
                if (i == value.length() || value.charAt(i) == ':') {
                    seconds = seconds * 60 + Double.parseDouble(value.substring(start, i).trim());
                    start = i + 1;
                }
            }
            return Math.round(seconds * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Parses a whole number; 0 when it is not a number.
    public static int parseNumber(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
