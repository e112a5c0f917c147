package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * Stand-in for AMap's MapView (a map renderer; plain stand-in): a blank frame holding the AMap;
 * a shown info window is a centred text box with the marker's title and snippet.
 */
public class MapView extends FrameLayout {
    private static final String KEY_CAMERA = "amap.camera";
    private AMap map;
    private TextView infoWindow;
    private Marker infoWindowMarker;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    /** Restores the camera that onSaveInstanceState kept. */
    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY_CAMERA);
        if (camera != null) {
            getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(camera[0], camera[1])));
            getMap().moveCamera(CameraUpdateFactory.zoomTo((float) camera[2]));
        }
    }

    public void onResume() {
        // nothing is drawn, so there is nothing to resume
    }

    public void onPause() {
        // nothing is drawn, so there is nothing to pause
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = getMap().getCameraPosition();
        outState.putDoubleArray(KEY_CAMERA, new double[]{camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    public void onDestroy() {
        if (map != null) {
            map.clear();
        }
        removeAllViews();
        infoWindow = null;
        infoWindowMarker = null;
    }

    public void showInfoWindow(Marker marker) {
        if (infoWindow == null) {
            infoWindow = new TextView(getContext());
            infoWindow.setBackgroundColor(Color.WHITE);
            infoWindow.setTextColor(Color.BLACK);
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            infoWindow.setPadding(pad, pad, pad, pad);
            addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        String title = marker.getTitle() == null ? "" : marker.getTitle();
        infoWindow.setText(marker.getSnippet() == null ? title : title + "\n" + marker.getSnippet());
        infoWindowMarker = marker;
    }

    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }
}
