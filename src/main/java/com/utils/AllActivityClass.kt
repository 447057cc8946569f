/*
 * Logs the name of each activity lifecycle callback under one tag once the instance is registered
 * with the Application. The log line does not identify which activity caused the callback. The
 * class also holds two private date helpers: one formats the current moment with a fixed pattern
 * in UTC, and the other parses a string of that same pattern back into a Date.
 */
package com.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class AllActivityClass(var mycontext: Context) : Application.ActivityLifecycleCallbacks {
    var tag= "AllActivity"

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        Log.d(tag, "onActivityCreated")
    }

    override fun onActivityDestroyed(activity: Activity) {
        Log.d(tag, "onActivityDestroyed")
    }

    override fun onActivityResumed(activity: Activity) {
        Log.d(tag, "onActivityResumed")
    }

    /**
     * Getting the current date and time with UTC format.
     */
    private fun getUTCDateTimeAsString(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        // Setting UTC makes the result independent of the device's time zone.
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(Date())
    }



    /**
     * Returns null when the text does not match the pattern; the ParseException is printed and not
     * rethrown.
     */
    private fun stringDateToDate(stringDate: String): Date? {
        // Uses the same pattern and Locale.ENGLISH as the formatter above, so the two helpers read
        // and write the same text layout.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        var date: Date? = null
        try {
            date = formatter.parse(stringDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return date
    }

    override fun onActivityPaused(activity: Activity) {
        Log.d(tag, "onActivityPaused")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Log.d(tag, "onActivitySaveInstanceState")
    }

    override fun onActivityStarted(activity: Activity) {
        Log.d(tag, "onActivityStarted")
    }

    override fun onActivityStopped(activity: Activity) {
        Log.d(tag, "onActivityStopped")
    }

}
