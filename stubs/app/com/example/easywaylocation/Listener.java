// Stand-in for the EasyWayLocation library (not served): told whether location is on, and of each fix.
package com.example.easywaylocation;

import android.location.Location;

public interface Listener {
    void locationOn();

    void currentLocation(Location location);

    void locationCancelled();
}
