// Stand-in for the autocompletelocation library (not served): told of the picked place's details.
package com.jesualex.autocompletelocation;

import com.google.android.libraries.places.api.model.Place;

public interface OnPlaceLoadListener {
    void onPlaceLoad(Place place);
}
