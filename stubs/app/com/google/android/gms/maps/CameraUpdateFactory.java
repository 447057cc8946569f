// Stand-in for Google Maps (a renderer that needs Google Play services on the device): makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, width, height) -> new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((current, width, height) -> position);
    }

    /** Centres the box and takes the largest zoom at which it fits inside the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, width, height) -> {
            if (width <= 2 * padding || height <= 2 * padding) {
                throw new IllegalStateException("Map size can't be 0 or smaller than the padding");
            }
            double[] sw = Projection.world(bounds.southwest);
            double[] ne = Projection.world(bounds.northeast);
            double spanX = Math.max(Math.abs(ne[0] - sw[0]), 1e-9);
            double spanY = Math.max(Math.abs(sw[1] - ne[1]), 1e-9);
            double scale = Math.min((width - 2.0 * padding) / spanX, (height - 2.0 * padding) / spanY);
            float zoom = (float) Math.min(21, Math.log(scale / Projection.TILE) / Math.log(2));
            return new CameraPosition(bounds.getCenter(), zoom);
        });
    }
}
