// Stand-in for the autocompletelocation library (not served): told when the text is cleared or a suggestion is picked.
package com.jesualex.autocompletelocation;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

public interface AutocompleteLocationListener {
    void onTextClear();

    void onItemSelected(AutocompletePrediction selectedPlace);
}
