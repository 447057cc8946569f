/*
 * Shows the minimum and maximum tip from a tip response in two text views after closing the
 * activity's dialog. API errors show an alert, and other failures print the trace.
 */
package com.galdavo

import android.widget.TextView
import com.eldevio.ApiResult
import com.models.TipResponse
import com.utils.AlertUtil

internal class TipsResultUpdater(
    private val activity: TrayActivity,
    private val apiResult: ApiResult<TipResponse>,
) {

    fun update() {
        activity.dialog.dismiss()
        when (apiResult) {
            is ApiResult.Success -> {
                try {
                    // A null response or data skips both labels. Each tip is converted through
                    // Double and truncated to a whole number, so 30.75 shows as ₹30. A value that
                    // cannot convert throws and is caught below, which can leave only the first
                    // label set.
                    apiResult.data?.data?.let {
                        activity.findViewById<TextView>(R.id.tv30).text =
                            "₹${it.min_tip.toDouble().toInt()}"
                        activity.findViewById<TextView>(R.id.tv40).text =
                            "₹${it.max_tip.toDouble().toInt()}"

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            is ApiResult.ApiError -> AlertUtil.showAlert(activity, apiResult.error.message)
            is ApiResult.Error -> apiResult.exception.printStackTrace()
        }
    }
}
