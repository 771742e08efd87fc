/*
 * Wraps the underlying IOException as its cause, or has none when not signed in.
 */
package com.calvotro.common.http;

/**
 * The server could not be reached.
 */
public class NetworkErrorException extends Exception {
    public NetworkErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
