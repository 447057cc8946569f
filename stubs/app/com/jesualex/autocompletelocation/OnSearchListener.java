// Stand-in for the autocompletelocation library (not served): told of the suggestions for the text typed.
package com.jesualex.autocompletelocation;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import java.util.List;

public interface OnSearchListener {
    void onSearch(String address, List<AutocompletePrediction> predictions);
}
