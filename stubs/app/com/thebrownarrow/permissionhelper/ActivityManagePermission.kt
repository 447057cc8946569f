// Stand-in for the permissionhelper library (not served): an activity that asks for runtime
// permissions and reports the answer to a PermissionResult.
package com.thebrownarrow.permissionhelper

import android.content.Context
import androidx.appcompat.app.AppCompatActivity

open class ActivityManagePermission : AppCompatActivity() {
    private val requests = PermissionRequests()

    fun askCompactPermissions(permissions: Array<String>, result: PermissionResult) {
        requests.ask(this, permissions, result) { requestPermissions(it, PermissionRequests.REQUEST_CODE) }
    }

    fun openSettingsApp(context: Context?) = PermissionRequests.openSettings(context)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PermissionRequests.REQUEST_CODE) requests.answer(this, permissions, grantResults)
    }
}
