// Stand-in for Google Play services location (its fused provider needs Google Play services on the device): the answer when location is on.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
}
