// Stand-in for the permissionhelper library (not served): a fragment that asks for runtime
// permissions and reports the answer to a PermissionResult.
package com.thebrownarrow.permissionhelper

import android.content.Context
import androidx.fragment.app.Fragment

open class FragmentManagePermission : Fragment() {
    private val requests = PermissionRequests()

    fun askCompactPermissions(permissions: Array<String>, result: PermissionResult) {
        requests.ask(requireContext(), permissions, result) { requestPermissions(it, PermissionRequests.REQUEST_CODE) }
    }

    fun openSettingsApp(context: Context?) = PermissionRequests.openSettings(context)

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PermissionRequests.REQUEST_CODE) requests.answer(requireActivity(), permissions, grantResults)
    }
}
