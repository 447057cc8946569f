/*
 * Handles Firebase Cloud Messaging events for the app: it registers new push tokens with the
 * server for the signed-in user and turns incoming data messages into system notifications.
 * onMessageReceived checks the user's notification preference, stores order_id and image in
 * fields, and calls one of two globalNotification overloads. When an image is present, that
 * overload downloads the picture with getBitmapFromURL and builds custom collapsed and expanded
 * RemoteViews layouts. Otherwise the other overload builds a standard title and text notification.
 * Both overloads pick the screen opened on tap from order_id, create the channel on Android O and
 * later, and post under a random id.
 */
package com.galdavo

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.models.EventRating
import com.talteRex.RetrofitFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random

class MyFcmListenerService : FirebaseMessagingService()
{
    /**
     * onMessageReceived overwrites image and order_id with the values from each message it shows.
     */
    var image: String? = ""
    var linktype: String? = ""
    var link: String? = ""
    var order_id: String? = ""

    /**
     * A new push token replaces the one the server holds for this device, as HomeTabActivity sends
     * it at start; nothing is sent while no user is signed in.
     */
    override fun onNewToken(p0: String) {
        super.onNewToken(p0)
        if (getPreferenceString(this, "userId").isEmpty()) return
        val token = JsonObject()
        token.addProperty("user_id", getPreferenceString(this, "userId"))
        // The server receives the user id, the device's ANDROID_ID, the new token and the
        // installed app's versionName read from PackageManager.
        token.addProperty("device_id", Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID))
        token.addProperty("device_token", p0)
        token.addProperty("app_version", packageManager.getPackageInfo(packageName, 0).versionName)
        CoroutineScope(Dispatchers.IO).launch {
            // Only ApiResult.Error is logged; an ApiError result from the server is not acted on.
            val result = safeApiCall(RetrofitFactory.service.updateToken(token, RetrofitFactory.credentials))
            if (result is ApiResult.Error) result.exception.printStackTrace()
        }
    }

    override fun onMessageReceived(p0: RemoteMessage) {
        Log.e("OnMessageReceived: ", p0.data.toString())
        // Notifications are shown only when the stored preference string is exactly "true"; any
        // other value, including an empty one, drops the message without showing anything.
        if (getPreferenceString(this, "notification") == "true") {
            // Values come from the message's data map, so a missing key gives null.
            order_id = p0.data["order_id"]
            image = p0.data["image"]
            // A null or empty image takes the three-argument overload. For example, an image of ""
            // produces a plain notification with no picture.
            if (!image.isNullOrEmpty())
                globalNotification(p0.data["title"], p0.data["body"], order_id, image);
            else
                globalNotification(p0.data["title"], p0.data["body"], order_id);
        }
    }

    private fun globalNotification(title: String?, messageBody: String?, order_id: String?, image: String?) {
        var bitmap: Bitmap? = null
        // The caller has already checked that image is neither null nor empty, so the non-null
        // assertion holds on this path.
        if (image!!.isNotEmpty())
            // If the download fails, bitmap stays null and the image views below receive no
            // picture.
            bitmap = getBitmapFromURL(image)
        // An order_id of "0" opens the home screen. Any other value, including null, opens
        // OrderStatusActivity with that id as the "model" extra; for example, "152" passes "152".
        val intent = if (order_id == "0") {
            Intent(this, HomeTabActivity::class.java)
        } else {
            // EventRating is posted before the notification is built, so EventBus subscribers
            // registered at that moment receive it as soon as the message arrives.
            EventBus.getDefault().post(EventRating())
            Intent(this, OrderStatusActivity::class.java).apply {
                putExtra("model", order_id)
                putExtra("notification", "true")
            }
        }
        // CLEAR_TOP makes the tap reuse the target activity if it is already in the task, removing
        // any activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val bitmap_icon = BitmapFactory.decodeResource(resources, R.drawable.hungryji_notification_ic)
        // Channels exist only from Android O, so only this branch creates one and passes its id to
        // the builder. Calling createNotificationChannel again for an existing id does not change
        // the channel's importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e("notification", "if")
            // The request code is the order's, so each order's notification keeps its own extras;
            // with FLAG_UPDATE_CURRENT a newer one for the same order replaces the earlier one's.
            val pendingIntent = PendingIntent.getActivity(this, order_id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel("com.cashletter.fcm.notify", "notification_channel", NotificationManager.IMPORTANCE_HIGH)
            val contentView = RemoteViews(packageName, R.layout.layout_notification_remoteview)
            val expandedView = RemoteViews(packageName, R.layout.layout_notification_expanded_remoteview)
            contentView.setTextViewText(R.id.content_title, title)
            contentView.setTextViewText(R.id.content_text, messageBody)
            contentView.setImageViewBitmap(R.id.large_icon, bitmap)
            expandedView.setTextViewText(R.id.content_title_expanded, title)
            expandedView.setTextViewText(R.id.content_text_expanded, messageBody)
            expandedView.setImageViewBitmap(R.id.big_picture, bitmap)
            notificationManager.createNotificationChannel(notificationChannel)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // DecoratedCustomViewStyle puts the custom views inside the system's notification
            // frame. contentView is shown when collapsed and expandedView when expanded.
            val notificationBuilder = NotificationCompat.Builder(this, "com.cashletter.fcm.notify")
                .setSmallIcon(R.drawable.login_logo)
                .setAutoCancel(true)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(contentView)
                .setCustomBigContentView(expandedView)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
            // nextInt(8999) returns 0 to 8998, so ids run from 1000 to 9998. Each notification
            // therefore usually gets its own entry instead of replacing the previous one, though
            // two can share an id by chance.
            notificationManager.notify(Random().nextInt(8999) + 1000, notificationBuilder.build())

        } else {
            // Before O, FLAG_ONE_SHOT lets the pending intent fire only once. A null order_id
            // gives a hashCode of 0, so all such notifications share request code 0.
            val pendingIntent = PendingIntent.getActivity(this, order_id.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT)
            val contentView = RemoteViews(packageName, R.layout.layout_notification_remoteview)
            val expandedView = RemoteViews(packageName, R.layout.layout_notification_expanded_remoteview)
            contentView.setTextViewText(R.id.content_title, title)
            contentView.setTextViewText(R.id.content_text, messageBody)
            contentView.setImageViewBitmap(R.id.large_icon, bitmap)
            expandedView.setTextViewText(R.id.content_title_expanded, title)
            expandedView.setTextViewText(R.id.content_text_expanded, messageBody)
            expandedView.setImageViewBitmap(R.id.big_picture, bitmap)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // The builder takes no channel id here, since channels do not exist before O.
            val notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.login_logo)
                .setAutoCancel(true)
                .setCustomContentView(contentView)
                .setCustomBigContentView(expandedView)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(Random().nextInt(8999) + 1000, notificationBuilder.build())
        }
    }

    /**
     * Same routing and id scheme as the image overload, but uses the standard title and text
     * layout with the app's notification drawable as the large icon.
     */
    private fun globalNotification(title: String?, messageBody: String?, order_id: String?) {
        val intent = if (order_id == "0") {
            Intent(this, HomeTabActivity::class.java)
        } else {
            EventBus.getDefault().post(EventRating())
            Intent(this, OrderStatusActivity::class.java).apply {
                putExtra("model", order_id)
                putExtra("notification", "true")
            }
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.hungryji_notification_ic)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e("notification", "if")
            val pendingIntent = PendingIntent.getActivity(this, order_id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel("com.cashletter.fcm.notify", "notification_channel", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(notificationChannel)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(this, "com.cashletter.fcm.notify")
                .setSmallIcon(R.drawable.login_logo)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setStyle(NotificationCompat.BigTextStyle())
                .setAutoCancel(true)
                .setLargeIcon(bitmap)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
            notificationManager.notify(Random().nextInt(8999) + 1000, notificationBuilder.build())

        } else {
            val pendingIntent = PendingIntent.getActivity(this, order_id.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.login_logo)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
                .setAutoCancel(true)
                .setLargeIcon(bitmap)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(Random().nextInt(8999) + 1000, notificationBuilder.build())
        }
    }

    /**
     * Downloads and decodes the image at src on the calling thread. It returns null when an
     * IOException occurs, including a malformed URL or an unreachable host. It also returns null
     * when BitmapFactory cannot decode the bytes as an image.
     */
    fun getBitmapFromURL(src: String?): Bitmap? {
        return try {
            val url = URL(src)
            val connection = url
                    .openConnection() as HttpURLConnection
            connection.doInput = true

            connection.connect()
            // The stream is closed and the connection let go once the picture is read.
            connection.inputStream.use { BitmapFactory.decodeStream(it) }.also { connection.disconnect() }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
