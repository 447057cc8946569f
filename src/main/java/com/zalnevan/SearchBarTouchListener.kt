/*
 * Posts the string "SearchBar" on the default EventBus for every touch event it receives and
 * returns true, which consumes the event.
 */
package com.zalnevan

import android.view.MotionEvent
import android.view.View

import org.greenrobot.eventbus.EventBus

class SearchBarTouchListener :View.OnTouchListener {
    override fun onTouch(view : View, motionEvent : MotionEvent) : Boolean {
        EventBus.getDefault().post("SearchBar")
        return true
    }
}
