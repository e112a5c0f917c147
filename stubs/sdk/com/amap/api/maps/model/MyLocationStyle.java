package com.amap.api.maps.model;

/**
 * Stand-in for AMap's MyLocationStyle: how the own position would be shown (nothing is shown
 * here).
 */
public class MyLocationStyle {
    private int myLocationType;
    private boolean showMyLocation = true;

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        showMyLocation = show;
        return this;
    }
}
