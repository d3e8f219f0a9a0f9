// Stand-in for com.baidu.location.LocationClient (Baidu Location SDK). The device's place comes from
// SimulatedPlace (system properties xiyou.location.*); fixes reach the registered listeners on the
// main looper after start(), and repeat every scan span (>= 1000 ms) until stop().
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            deliver(locate());
            if (started && option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        if (started) return;
        started = true;
        handler.post(fix);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    private BDLocation locate() {
        boolean allowed = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!allowed) {
            return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, BDLocation.TypeServerError,
                    new Address(null, null, null, null, null));
        }
        SimulatedPlace place = SimulatedPlace.current();
        Address address = option.isIsNeedAddress()
                ? new Address(place.province, place.city, place.district, place.street, place.fullAddress())
                : new Address(null, null, null, null, null);
        // The option's coordinate type is ignored, so the simulated place's coordinates come back
        // unconverted; the SDK's client returns them in the requested type, gcj02 by default.
        return new BDLocation(place.latitude, place.longitude, BDLocation.TypeNetWorkLocation, address);
    }

    private void deliver(BDLocation location) {
        for (Object l : new ArrayList<>(listeners)) {
            if (l instanceof BDLocationListener) ((BDLocationListener) l).onReceiveLocation(location);
            else ((BDAbstractLocationListener) l).onReceiveLocation(location);
        }
    }
}
