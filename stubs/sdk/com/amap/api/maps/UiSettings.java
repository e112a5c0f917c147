package com.amap.api.maps;

/**
 * Stand-in for AMap's UiSettings: the map's own controls (none are drawn here).
 */
public class UiSettings {
    private boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
