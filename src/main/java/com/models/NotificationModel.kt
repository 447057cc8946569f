package com.models

/**
 * The user's notifications, newest first as the server sends them.
 */
data class NotificationModel(
    val data: ArrayList<Data> = ArrayList(),
    val message: String = "",
    val status: Boolean = false
) {
    data class Data(
        val id: String = "",
        val message: String = "",
        val created_date: String = ""
    )
}
