package com.kepler.jd.sdk.exception;

/**
 * Stand-in for JD Kepler's KeplerNoThisCategoryException: an unknown category was asked for.
 */
public class KeplerNoThisCategoryException extends Exception {
    public KeplerNoThisCategoryException(String message) {
        super(message);
    }
}
