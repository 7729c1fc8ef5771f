// Stand-in for AMap's geofence client (the served 4.7.2 lacks the privacy calls the app makes):
// it follows the GPS fixes of Android's LocationManager and, for each circular fence, broadcasts
// entering, leaving and staying (a second fix inside) as far as the activated actions allow.
// Creating a fence is answered on the main thread, as AMap does.
package com.amap.api.fence;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoFenceClient {
    public static final int GEOFENCE_IN = 1;
    public static final int GEOFENCE_OUT = 2;
    public static final int GEOFENCE_STAYED = 4;

    private static int nextId = 1;
    private final Context context;
    private final LocationManager manager;
    private final List<GeoFence> fences = new ArrayList<>();
    private int activateAction = GEOFENCE_IN;
    private GeoFenceListener listener;
    private String action;

    private final LocationListener systemListener = this::check;

    public GeoFenceClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setActivateAction(int action) {
        activateAction = action;
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    public void addGeoFence(DPoint point, float radius, String customId) {
        GeoFence fence = new GeoFence();
        fence.fenceId = String.valueOf(nextId++);
        fence.customId = customId;
        fence.latitude = point.getLatitude();
        fence.longitude = point.getLongitude();
        fence.radius = radius;
        fences.add(fence);
        try {
            // Fixes come from the GPS provider alone here, unlike AMap, which also positions by
            // network.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0f, systemListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException ignored) {
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onGeoFenceCreateFinished(Collections.singletonList(fence), 0, customId);
            }
        });
    }

    public PendingIntent createPendingIntent(String action) {
        this.action = action;
        return PendingIntent.getBroadcast(context, 0, new Intent(action), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void removeGeoFence() {
        fences.clear();
        manager.removeUpdates(systemListener);
    }

    private void check(Location location) {
        for (GeoFence fence : fences) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), fence.latitude, fence.longitude, distance);
            boolean inside = distance[0] <= fence.radius;
            int status;
            if (inside) {
                // The next fix inside already counts as staying here, whereas AMap reports staying
                // only after about ten minutes in the fence.
                status = fence.status == GeoFence.STATUS_IN || fence.status == GeoFence.STATUS_STAYED
                        ? GeoFence.STATUS_STAYED : GeoFence.STATUS_IN;
            } else if (fence.status == GeoFence.STATUS_IN || fence.status == GeoFence.STATUS_STAYED) {
                status = GeoFence.STATUS_OUT;
            } else {
                continue;
            }
            boolean changed = status != fence.status;
            fence.status = status;
            // STATUS_LOCFAIL is never broadcast here, though AMap uses it when positioning fails.
            int flag = status == GeoFence.STATUS_IN ? GEOFENCE_IN : status == GeoFence.STATUS_OUT ? GEOFENCE_OUT : GEOFENCE_STAYED;
            if (changed && action != null && (activateAction & flag) != 0) {
                Bundle bundle = new Bundle();
                bundle.putInt(GeoFence.BUNDLE_KEY_FENCESTATUS, status);
                bundle.putString(GeoFence.BUNDLE_KEY_FENCEID, fence.fenceId);
                bundle.putString(GeoFence.BUNDLE_KEY_CUSTOMID, fence.customId);
                bundle.putParcelable(GeoFence.BUNDLE_KEY_FENCE, fence);
                context.sendBroadcast(new Intent(action).putExtras(bundle));
            }
        }
    }
}
