/*
 * Inflates fragment_intro2 as this page's whole view; the fragment keeps no state.
 */
package com.zalnevan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galdavo.R

/**
 * Page 3 of the introduction.
 */
class IntroFragment2 : Fragment() {
    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_intro2, container, false)
}
