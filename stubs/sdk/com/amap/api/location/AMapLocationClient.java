/*
 * Unlike AMap's client, which works out fresh positions through its own server and the device's
 * radios, this only reads the cached last-known fixes of Android's LocationManager, so a result
 * can be old, or a failure even where a new fix could be had.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for AMap's AMapLocationClient (the device's radios and AMap's positioning server):
 * reports the newest last-known fix of Android's LocationManager and the city Geocoder gives for
 * it, on the main thread; without a fix or permission, a result with a non-zero error code.
 */
public class AMapLocationClient {
    private static final String TAG = "AMapLocationClient";
    /** AMap's codes: missing location permission; no fix available. */
    private static final int ERROR_NO_PERMISSION = 12;
    private static final int ERROR_NO_FIX = 13;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            AMapLocation location = locate();
            for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(listeners)) {
                listener.onLocationChanged(location);
            }
            if (option.onceLocation || option.interval <= 0) {
                started = false;
            } else if (started) {
                handler.postDelayed(this, option.interval);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    /** The first result comes in a later main-thread turn, so listeners added now still get it. */
    public void startLocation() {
        started = true;
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private String[] providers() {
        switch (option.locationMode) {
            case Device_Sensors:
                return new String[]{LocationManager.GPS_PROVIDER};
            case Battery_Saving:
                return new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
            default:
                return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                        LocationManager.PASSIVE_PROVIDER};
        }
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        boolean denied = false;
        for (String provider : manager == null ? new String[0] : providers()) {
            try {
                if (!manager.isProviderEnabled(provider)) {
                    continue;
                }
                Location fix = manager.getLastKnownLocation(provider);
                if (fix == null) {
                    continue;
                }
                if (option.gpsFirst && LocationManager.GPS_PROVIDER.equals(provider)) {
                    best = fix;
                    break;
                }
                if (best == null || fix.getTime() > best.getTime()) {
                    best = fix;
                }
            } catch (SecurityException e) {
                denied = true;
            } catch (IllegalArgumentException e) {
                // the device has no such provider
            }
        }
        if (best == null) {
            AMapLocation failed = new AMapLocation("lbs");
            if (denied) {
                failed.setError(ERROR_NO_PERMISSION, "no location permission");
            } else {
                failed.setError(ERROR_NO_FIX, "no location fix available");
            }
            return failed;
        }
        AMapLocation location = new AMapLocation(best);
        // AMap fills in the city from its own reverse geocoding; here it comes from Android's
        // Geocoder, called synchronously on the main thread, and stays null when no Geocoder is
        // present or the lookup fails or finds nothing.
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                // AMap names places in Chinese.
                List<Address> addresses = new Geocoder(context, Locale.SIMPLIFIED_CHINESE)
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    location.setCity(address.getLocality() != null ? address.getLocality() : address.getAdminArea());
                }
            } catch (IOException e) {
                Log.e(TAG, "no address for the fix", e);
            }
        }
        return location;
    }
}
