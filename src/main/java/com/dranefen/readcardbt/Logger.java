/*
 * Three static methods with empty bodies, so every call discards its arguments.
 */
package com.dranefen.readcardbt;

public class Logger {

    public static void logWithTag(String tag, String message) {
    }

    public static void log(String message) {
    }

    public static void logInfo(String tag, String message) {
    }
}
