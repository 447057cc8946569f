/*
 * Reports the host address of the first non-loopback address found while walking the device's
 * network interfaces, or null if there is none or enumeration fails.
 */
package com.utils

import android.util.Log
import java.net.NetworkInterface
import java.net.SocketException

class IPAddressClassMethod {
    fun getLocalIpAddress(): String? {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                val enumIpAddresses = networkInterface.inetAddresses
                while (enumIpAddresses.hasMoreElements()) {
                    val inetAddress = enumIpAddresses.nextElement()
                    // Enumeration order decides which address wins, and it may be IPv4 or IPv6.
                    if (!inetAddress.isLoopbackAddress) {
                        val ip = inetAddress.hostAddress
                        Log.i("TAG", "***** IP=$ip")
                        return ip
                    }
                }
            }
        } catch (ex: SocketException) {
            Log.e("TAG", ex.toString())
        }
        return null
    }
}
