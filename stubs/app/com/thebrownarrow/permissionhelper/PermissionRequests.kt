// Stand-in for the permissionhelper library (not served): the runtime-permission requests that
// ActivityManagePermission and FragmentManagePermission share.
package com.thebrownarrow.permissionhelper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

internal class PermissionRequests {
    private var pending: PermissionResult? = null

    /**
     * Answers at once when every permission is held, else asks the user through [request].
     */
    fun ask(context: Context, permissions: Array<String>, result: PermissionResult, request: (Array<String>) -> Unit) {
        if (permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
            result.permissionGranted()
        } else {
            pending = result
            request(permissions)
        }
    }

    /**
     * Denied permissions whose prompt the system no longer shows are denied forever.
     */
    fun answer(activity: Activity, permissions: Array<out String>, grantResults: IntArray) {
        val result = pending ?: return
        pending = null
        val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
        when {
            grantResults.isNotEmpty() && denied.isEmpty() -> result.permissionGranted()
            denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } -> result.permissionForeverDenied()
            else -> result.permissionDenied()
        }
    }

    companion object {
        const val REQUEST_CODE = 4201

        fun openSettings(context: Context?) {
            context ?: return
            context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.packageName, null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
