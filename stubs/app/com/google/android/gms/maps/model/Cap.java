// Stand-in for Google Maps (a renderer that needs Google Play services on the device): the end of a line.
package com.google.android.gms.maps.model;

public class Cap {
}
