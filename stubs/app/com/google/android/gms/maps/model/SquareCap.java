// Stand-in for Google Maps (a renderer that needs Google Play services on the device): a square line end.
package com.google.android.gms.maps.model;

public final class SquareCap extends Cap {
}
