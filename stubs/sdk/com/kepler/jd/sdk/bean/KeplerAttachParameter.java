package com.kepler.jd.sdk.bean;

/**
 * Stand-in for JD Kepler's KeplerAttachParameter: extra values for an opened page; the app adds
 * none.
 */
public class KeplerAttachParameter {
}
