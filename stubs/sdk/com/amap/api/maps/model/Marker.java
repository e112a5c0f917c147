package com.amap.api.maps.model;

import com.amap.api.maps.MapView;

/**
 * Stand-in for AMap's Marker: holds its options; its info window is a text box on the map view.
 */
public class Marker {
    private final MarkerOptions options;
    private final MapView mapView;

    public Marker(MarkerOptions options, MapView mapView) {
        this.options = options;
        this.mapView = mapView;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void showInfoWindow() {
        mapView.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return mapView.getInfoWindowMarker() == this;
    }
}
