// Stand-in for the permissionhelper library (not served): the answer to askCompactPermissions.
package com.thebrownarrow.permissionhelper

interface PermissionResult {
    fun permissionGranted()
    fun permissionDenied()
    fun permissionForeverDenied()
}
