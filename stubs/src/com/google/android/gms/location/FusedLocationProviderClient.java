// Stand-in for Google Play services' FusedLocationProviderClient, doing the work on the device's
// own LocationManager: the newest last known fix of its providers, and updates from each enabled
// provider at the request's interval and displacement.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private static final Map<Object, android.location.LocationListener> LISTENERS = new HashMap<>();
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        return Task.forResult(lastLocation());
    }

    /**
     * Picks the newest fix by time among the enabled providers' last known fixes, and
     * getLastLocation hands it back as an already finished task; Play services computes a fused
     * fix asynchronously.
     */
    Location lastLocation() {
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        return newest;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        return request(request, callback,
                location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location))), looper);
    }

    void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        request(request, listener, listener::onLocationChanged, Looper.getMainLooper());
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent intent) {
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(), intent);
        }
        return Task.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (LISTENERS) {
            android.location.LocationListener listener = LISTENERS.remove(callback);
            if (listener != null) manager.removeUpdates(listener);
        }
        return Task.forResult(null);
    }

    /**
     * Priority and fastest interval are ignored, and each enabled provider is asked at the
     * interval and displacement alone, where Play services fuses its sources.
     */
    private Task<Void> request(LocationRequest request, Object key, android.location.LocationListener listener, Looper looper) {
        synchronized (LISTENERS) {
            android.location.LocationListener old = LISTENERS.put(key, listener);
            if (old != null) manager.removeUpdates(old);
        }
        Looper target = looper != null ? looper : Looper.myLooper();
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(), listener, target);
        }
        return Task.forResult(null);
    }
}
