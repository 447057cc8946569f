// Stand-in for Google Maps (a renderer that needs Google Play services on the device): told when the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
