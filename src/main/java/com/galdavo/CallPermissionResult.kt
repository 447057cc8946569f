/*
 * Handles a call-permission request's outcome for OrderStatusActivity: a grant dials the
 * activity's phone directly, a denial shows a toast, and a permanent denial opens settings through
 * the activity.
 */
package com.galdavo

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.thebrownarrow.permissionhelper.PermissionResult

class CallPermissionResult(private val activity: OrderStatusActivity) : PermissionResult {
    override fun permissionGranted() {
        try {
            // An empty phone starts no call, and any exception from starting the call is caught
            // with no action.
            if(activity.phone.isNotEmpty()){
                val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + activity.phone))
                activity.startActivity(intent)
            }
        } catch (activityException: Exception) {

        }
    }

    override fun permissionDenied() {
        Toast.makeText(activity, "you need to turn on to make a call.", Toast.LENGTH_SHORT).show()
    }

    override fun permissionForeverDenied() {
        activity.openSettingsApp(activity)
    }
}
