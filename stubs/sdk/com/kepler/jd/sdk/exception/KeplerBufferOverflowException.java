package com.kepler.jd.sdk.exception;

/**
 * Stand-in for JD Kepler's KeplerBufferOverflowException: a page address grew too long.
 */
public class KeplerBufferOverflowException extends Exception {
    public KeplerBufferOverflowException(String message) {
        super(message);
    }
}
