// Stand-in for Google Play services location (its fused provider needs Google Play services on the device): told of new fixes.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
