// Stand-in for AMap's location client (the served 4.7.2 lacks updatePrivacyShow and
// updatePrivacyAgree): fixes come from Android's LocationManager, GPS provider. A client may be
// made only after the privacy terms were shown and agreed to.
package com.amap.api.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class AMapLocationClient {
    private static boolean privacyShown;
    private static boolean privacyAgreed;

    private final LocationManager manager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener systemListener = this::deliver;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public AMapLocationClient(Context context) {
        if (!privacyShown || !privacyAgreed) {
            throw new IllegalStateException("privacy terms not agreed");
        }
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Starts the updates if needed and hands on the last known fix at once. */
    @SuppressLint("MissingPermission")
    public void startLocation() {
        try {
            if (!started) {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0f,
                        systemListener, Looper.getMainLooper());
                started = true;
            }
            Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                deliver(last);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing permission is dropped silently here, while AMap reports it as a location
            // carrying an error code.
            started = false;
        }
    }

    public void stopLocation() {
        manager.removeUpdates(systemListener);
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location location) {
        if (listener != null) {
            // The address stays empty, and mode and GPS-first are never read here, while AMap
            // fills in the address when asked.
            listener.onLocationChanged(new AMapLocation(location));
        }
    }
}
