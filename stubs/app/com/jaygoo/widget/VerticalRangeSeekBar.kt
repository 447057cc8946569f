// Stand-in for the RangeSeekBar library (not served): the range bar standing upright.
package com.jaygoo.widget

import android.content.Context
import android.util.AttributeSet

class VerticalRangeSeekBar(context: Context, attrs: AttributeSet?) : RangeSeekBar(context, attrs, true)
