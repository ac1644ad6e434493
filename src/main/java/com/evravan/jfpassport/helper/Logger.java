/*
 * Gives callers a static d(tag, message) hook whose body is empty.
 */
package com.evravan.jfpassport.helper;

/**
 * Logging stub; all output is discarded.
 */
public class Logger {

    public static void d(String tag, String message) {
    }
}
