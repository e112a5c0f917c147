package com.kepler.jd.sdk.bean;

/**
 * Stand-in for JD Kepler's KeplerGlobalParameter. Pages always open as mobile web pages here, as
 * in H5 mode.
 */
public class KeplerGlobalParameter {
    private static final KeplerGlobalParameter SINGLETON = new KeplerGlobalParameter();
    private boolean isOpenByH5Mode;

    public static KeplerGlobalParameter getSingleton() {
        return SINGLETON;
    }

    public void setIsOpenByH5Mode(boolean isOpenByH5Mode) {
        this.isOpenByH5Mode = isOpenByH5Mode;
    }
}
