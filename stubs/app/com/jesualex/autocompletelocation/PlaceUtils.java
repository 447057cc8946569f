// Stand-in for the autocompletelocation library (not served): the place fields asked for by default.
package com.jesualex.autocompletelocation;

import com.google.android.libraries.places.api.model.Place;
import java.util.Arrays;
import java.util.List;

public final class PlaceUtils {
    public static List<Place.Field> getDefaultFields() {
        return Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
    }
}
