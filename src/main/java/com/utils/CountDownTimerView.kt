/*
 * Counts down from the time given to setTime, which must be called before startCountDown reads it.
 * A timer ticks once a second; each tick rewrites the text and passes the time left to the
 * listener. On finish the view shows 00:00 and tells the listener.
 */
package com.utils

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

/**
 * Shows the time left as "mm:ss" while it counts down from the time set, and tells its listener.
 */
class CountDownTimerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    interface TimerListener {
        fun onTick(millisUntilFinished: Long)
        fun onFinish()
    }

    private var millis: Long = 0
    private var timer: CountDownTimer? = null
    private var listener: TimerListener? = null

    fun setTime(millisInFuture: Long) {
        millis = millisInFuture
        show(millis)
    }

    fun setOnTimerListener(listener: TimerListener) {
        this.listener = listener
    }

    fun startCountDown() {
        // Cancelling any running timer first makes a second start restart the count instead of
        // running two.
        timer?.cancel()
        timer = object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                show(millisUntilFinished)
                listener?.onTick(millisUntilFinished)
            }

            override fun onFinish() {
                show(0)
                listener?.onFinish()
            }
        }.start()
    }

    fun stopCountDown() {
        timer?.cancel()
        timer = null
    }

    private fun show(millisLeft: Long) {
        // Rounds up to whole seconds, so 59001 ms shows 01:00 and 1 ms shows 00:01.
        val seconds = (millisLeft + 999) / 1000
        text = String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60)
    }
}
