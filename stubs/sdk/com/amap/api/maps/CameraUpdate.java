package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for AMap's CameraUpdate: a new centre and/or zoom (null/NaN keeps the current one).
 */
public class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition from) {
        float z = Float.isNaN(zoom) ? from.zoom : Math.max(AMap.MIN_ZOOM, Math.min(AMap.MAX_ZOOM, zoom));
        return new CameraPosition(target != null ? target : from.target, z);
    }
}
