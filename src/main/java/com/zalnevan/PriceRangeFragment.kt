/*
 * Lets the user choose a price range on a vertical range seek bar, stores both ends in preferences
 * and shows them as a rupee label. On view creation it restores the previous range when
 * "min_value" is non-empty; otherwise it only shows a zero label. A listener saves each change
 * under "min_value" and "max_value". newInstance puts two strings into the arguments, which
 * onCreate reads back into param1 and param2.
 */
package com.zalnevan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.eldevio.getPreferenceString
import com.eldevio.setPreference
import com.galdavo.R
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.jaygoo.widget.VerticalRangeSeekBar

/**
 * A simple [Fragment] subclass.
 * Use the [PriceRangeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PriceRangeFragment : Fragment() {


    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_price_range, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A saved range counts as present only when "min_value" is non-empty, and "max_value" is
        // expected to be present with it because the listener always writes the two together.
        if(activity?.getPreferenceString("min_value")!!.isNotEmpty()) {
            val min_value = activity?.getPreferenceString("min_value")
            val max_value = activity?.getPreferenceString("max_value")
            // The stored strings come from Int.toString, so they parse; for example "250" becomes
            // 250.0.
            view.findViewById<VerticalRangeSeekBar>(R.id.range_seeker).setProgress(min_value!!.toFloat(), max_value!!.toFloat())
            view.findViewById<TextView>(R.id.txt_show_progress).text = "₹" + min_value + "  - ₹" + max_value
        }
        else {
            // Concatenating the Double literals gives "₹0.0  - ₹0.0", and the seek bar keeps its
            // layout default.
            view.findViewById<TextView>(R.id.txt_show_progress).text = "₹" + 0.0 + "  - ₹" + 0.0
        }
        // The seek bar's indicator text shows no decimals.
        view.findViewById<VerticalRangeSeekBar>(R.id.range_seeker).setIndicatorTextDecimalFormat("0")
        // The listener is registered after the restore, so the setProgress call above does not
        // write the values back.
        view.findViewById<VerticalRangeSeekBar>(R.id.range_seeker).setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(view1: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                // toInt drops the fraction, for example 249.7 becomes 249, so the stored and shown
                // values are whole numbers.
                val left = leftValue.toInt()
                val right = rightValue.toInt()
                // isFromUser is not checked, so any range change after registration overwrites
                // both keys.
                activity?.setPreference("min_value",left.toString())
                activity?.setPreference("max_value",right.toString())
                view.findViewById<TextView>(R.id.txt_show_progress).text = "₹" + left + "  - ₹" + right
            }

            override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {

            }

            override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {

            }
        })
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment PriceRangeFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                PriceRangeFragment().apply {
                    // Stores both strings under the keys that onCreate reads back.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
