package com.eldevio

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.talteRex.ErrorUtils
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.galdavo.R
import com.thebrownarrow.permissionhelper.ActivityManagePermission
import com.utils.DividerItemDecorator
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.withContext
import retrofit2.Response
import com.google.firebase.analytics.ktx.logEvent

/**
 * Tool for displaying a long toast
 * @param msg
 */
fun Context.showToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
}

@JvmName("showToastIn")
fun showToast(context: Context, msg: String) = context.showToast(msg)

/**
 * Tool for animating the progress bar after a fixed start delay
 * @param progress target progress, delay the animation duration
 */
fun ProgressBar.setProgressWithAnimation(progress:Int,delay:Long) {
    val animation: ObjectAnimator = ObjectAnimator.ofInt(this, "progress",0, progress)
    // The start delay is always 1000 ms, and `delay` sets only the duration. With delay 500, the
    // bar starts at 0 after 1 s and reaches `progress` at 1.5 s.
    animation.startDelay=1000
    animation.duration = delay
    animation.interpolator = AccelerateDecelerateInterpolator()
    animation.start()
}

/**
 * Tool for Strike text
 */
fun TextView.strikeText(){
    this.paintFlags = this.paintFlags or STRIKE_THRU_TEXT_FLAG
}

@JvmName("strikeTextOf")
fun strikeText(textView: TextView) = textView.strikeText()

//region Use To Save Preference
/**
 * Tool to save fields values into the shared preference
 * @param key,value
 */
fun Context.setPreference(key: String, value: Any) {
    val pref = this.getSharedPreferences("HungryjiCustomerPreference", 0)
    val editor = pref.edit()
    // Collections are stored as Gson JSON strings, so read them back with getPreferenceString.
    // Values of any other type are dropped.
    when (value) {
        is String -> editor.putString(key, value)
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Collection<*> -> editor.putString(key, Gson().toJson(value))
        else -> {
        }
    }
    editor.apply()
}

@JvmName("setPreferenceIn")
fun setPreference(context: Context, key: String, value: Any) = context.setPreference(key, value)

/**
 * Tool to remove the shared preference.
 * @param key
 */
fun Context.removePreference(key: String) {
    getSharedPreferences("HungryjiCustomerPreference", 0).edit().remove(key).apply()
}

@JvmName("removePreferenceIn")
fun removePreference(context: Context, key: String) = context.removePreference(key)

/**
 * Tool to clear the shared preference.
 */
fun Context.clear() {
    // This uses commit, unlike apply elsewhere, so the clear is written before this returns.
    getSharedPreferences("HungryjiCustomerPreference", 0).edit().clear().commit()
}

/**
 * Tool to get the shared preference Int.
 * @param key
 */
fun Context.getPreferenceInt(key: String): Int {
    return getSharedPreferences("HungryjiCustomerPreference", 0).getInt(key,0)
}

/**
 * Tool to get the shared preference String.
 * @param key
 */
fun Context.getPreferenceString(key: String): String {
    return getSharedPreferences("HungryjiCustomerPreference", 0).getString(key,"")!!
}

@JvmName("getPreferenceStringIn")
fun getPreferenceString(context: Context, key: String) = context.getPreferenceString(key)

/**
 * Tool to get the shared preference Boolean.
 * @param key
 */
fun Context.getPreferenceBoolean(key: String):Boolean {
    return getSharedPreferences("HungryjiCustomerPreference", 0).getBoolean(key,false)
}

@JvmName("getPreferenceBooleanIn")
fun getPreferenceBoolean(context: Context, key: String) = context.getPreferenceBoolean(key)
//endregion

/**
 * Tool to Check the network connection.
 */
fun Context.noNetworkConnection(): Boolean {
    val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = connectivityManager.activeNetworkInfo
    // A null active network means no network at all.
    return activeNetwork == null || !activeNetwork.isConnected
}

@JvmName("noNetworkConnectionIn")
fun noNetworkConnection(context: Context) = context.noNetworkConnection()

/**
 * Tool to Status Bar Color.
 */ @RequiresApi(Build.VERSION_CODES.M)
fun Activity.setTransWhiteStatusBar() {
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    window.statusBarColor = Color.parseColor("#00000000")
}

@JvmName("setTransWhiteStatusBarIn")
fun setTransWhiteStatusBar(activity: Activity) = activity.setTransWhiteStatusBar()

/**
 * Tool to Status Bar Color.
 */ @RequiresApi(Build.VERSION_CODES.M)
fun Activity.setTransparentStatusBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // The light flag makes the status bar icons dark for light content behind them.
        this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        this.window.statusBarColor = Color.parseColor("#00000000")
    }
}

@JvmName("setTransparentStatusBarIn")
fun setTransparentStatusBar(activity: Activity) = activity.setTransparentStatusBar()

/**
 * Retrofit error Handling
 */
suspend fun <T> Deferred<Response<T>>.safeApiCall(): ApiResult<out T?> {
    return withContext(Dispatchers.IO) {
        try {
            // Any exception from the request, including coroutine cancellation, is returned as
            // ApiResult.Error rather than thrown.
            val response = this@safeApiCall.await()
            when {
                // The body can be null even on success, which is why the result type is T?.
                response.isSuccessful -> ApiResult.Success(response.body())
                else -> ApiResult.ApiError(ErrorUtils.parseError(response))
            }
        } catch (e: Exception) {
            ApiResult.Error(e)
        }
    }
}

/**
 * The typed form the result handlers take: a Success's data is the body as the server sent it.
 */
@Suppress("UNCHECKED_CAST")
@JvmName("safeApiCallOf")
suspend fun <T> safeApiCall(call: Deferred<Response<T>>): ApiResult<T> = call.safeApiCall() as ApiResult<T>

/**
 * Inline type Safe array casting, empty list when an item is not of type T
 */
inline fun <reified T> ArrayList<*>.asListOfType(): ArrayList<T> =
    if (all { it is T })
        /**
         * Every element passed the type check, so the same list comes back as is. An empty list
         * always passes.
         */
        @Suppress("UNCHECKED_CAST")
        this as ArrayList<T>
    else
        ArrayList()

/**
 * Sets the fragment arguments built by argsBuilder
 */
inline fun <T : Fragment> T.withArgs(argsBuilder: Bundle.() -> Unit): T =
    this.apply {
        arguments = Bundle().apply(argsBuilder)
    }

/**
 * Set the rv divider in between the item.
 * @param drawableRes -> This drawable item add the drawable item as the divider
 */
fun RecyclerView.setDivider(@DrawableRes drawableRes: Int = R.drawable.rv_divider) {
    // The `!!` throws if the drawable cannot be resolved.
    val divider=ContextCompat.getDrawable(context, drawableRes)!!
    val itemDecorator = DividerItemDecorator(divider)
    addItemDecoration(itemDecorator)

}

/**
 * The activity a fragment is attached to, null while it is detached.
 */
val Fragment.lifecycleActivity: FragmentActivity? get() = activity

@JvmName("lifecycleActivityOf")
fun Fragment.getLifecycleActivity() = lifecycleActivity

fun ActivityManagePermission.showSettingsDialog() {
    val builder = AlertDialog.Builder(this)
    builder.apply {
        // The dialog cannot be cancelled, so it only closes through the settings button.
        setCancelable(false)
        setMessage(getString(R.string.permission_settings_text))
        setPositiveButton(getString(R.string.settings).uppercase(Locale.getDefault())) { dialog, _ ->
            dialog.dismiss()
            openSettingsApp(this@showSettingsDialog)
        }
    }
    builder.show()
}

fun Context.setAnalyticsEvent(paramsString: String, valueString: String){
   val firebaseAnalytics = Firebase.analytics
    // The event name and the parameter key are the same string.
    firebaseAnalytics.logEvent(paramsString) {
        param(paramsString, valueString)
    }
}
