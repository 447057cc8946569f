// Stand-in for Google Maps (a renderer that needs Google Play services on the device): a round line end.
package com.google.android.gms.maps.model;

public final class RoundCap extends Cap {
}
