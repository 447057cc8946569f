/*
 * Shared English-locale date patterns, plus helpers that format epoch milliseconds or parse
 * time-of-day strings against today's date; apart from getFormattedTime(Long, …), failures are
 * caught and turned into 0 or an empty string.
 */
package com.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateTimeUtil {
    val DATE_FORMAT_HH_MM_A = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
    val DATE_FORMAT_HH_MM_SS = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
    val DATE_FORMAT_YYYY_MM_DD = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    val DATE_FORMAT_YYYY_MM_DD_HH_MM_A = SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH)
    val DATE_FORMAT_YYYY_MM_DD_HH_MM_SS =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
    val DATE_FORMAT_DD_MM_YYYY = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)

    fun getFormattedTime(time: Long, outputFormat: SimpleDateFormat): String {
        return outputFormat.format(time)
    }

    /**
     * Prepends today's date, so inputFormat must begin with yyyy-MM-dd; e.g. "14:30:00" with
     * DATE_FORMAT_YYYY_MM_DD_HH_MM_SS gives today at 14:30 in milliseconds. Null, empty or
     * unparsable input returns 0.
     */
    fun getDateFromTime(inputDate: String?, inputFormat: SimpleDateFormat): Long {

        if (!inputDate.isNullOrEmpty()) {
            try {
                val cal = Calendar.getInstance()
                return inputFormat.parse(
                    "${DATE_FORMAT_YYYY_MM_DD.format(
                        cal.time
                    )} $inputDate"
                ).time
            } catch (e: Exception) {

                e.printStackTrace()
            }
        }
        return 0
    }

    /**
     * Converts a 24-hour HH:mm:ss time into 12-hour form, e.g. "14:30:00" to "02:30 PM"; null,
     * empty or bad input returns an empty string.
     */
    fun getFormattedTime(inputDate: String?): String {
        if (!inputDate.isNullOrEmpty()) {
            try {
                val cal = Calendar.getInstance()
                val date = DATE_FORMAT_YYYY_MM_DD_HH_MM_SS
                    .parse("${DATE_FORMAT_YYYY_MM_DD.format(cal.time)} $inputDate")

                return DATE_FORMAT_HH_MM_A.format(date)

            } catch (e: Exception) {

                e.printStackTrace()
            }
        }
        return ""

    }

    /**
     * inputFormat is applied as the output pattern to the millisecond value; a null value gives an
     * empty string.
     */
    fun getFormattedDate(inputDate: Long?, inputFormat: SimpleDateFormat): String {
        if (inputDate != null) {
            try {
                return inputFormat.format(inputDate)

            } catch (e: Exception) {

                e.printStackTrace()
            }
        }
        return ""

    }
}
