/*
 * Timer task that reloads the cart list on the timer's thread.
 */
package com.galdavo

import java.util.TimerTask

internal class RefreshCartTask(private val activity: TrayActivity) : TimerTask() {

    override fun run() {
        activity.getCartList()
    }
}
