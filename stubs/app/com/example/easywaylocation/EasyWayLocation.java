// Stand-in for the EasyWayLocation library (not served): hands on to Android's LocationManager.
// startLocation tells the listener whether a provider is on, then passes on each fix (the last
// known one first, when asked for) until endUpdates.
package com.example.easywaylocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class EasyWayLocation {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final LocationManager manager;
    private final boolean requireLastLocation;
    private final Listener listener;
    private final LocationListener updates;

    public EasyWayLocation(Context context, boolean requireLastLocation, Listener listener) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.requireLastLocation = requireLastLocation;
        this.listener = listener;
        this.updates = listener::currentLocation;
    }

    @SuppressWarnings("MissingPermission")
    public void startLocation() {
        boolean on = false;
        for (String provider : PROVIDERS) on |= manager.isProviderEnabled(provider);
        if (!on) {
            listener.locationCancelled();
            return;
        }
        listener.locationOn();
        try {
            for (String provider : PROVIDERS) {
                if (!manager.isProviderEnabled(provider)) continue;
                Location last = manager.getLastKnownLocation(provider);
                if (requireLastLocation && last != null) listener.currentLocation(last);
                manager.requestLocationUpdates(provider, 10_000, 0f, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            listener.locationCancelled();
        }
    }

    public void endUpdates() {
        manager.removeUpdates(updates);
    }
}
