package com.otp_view

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The field a verification code is typed into: digits only, at most OTP_LENGTH of them.
 */
class OtpTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(OTP_LENGTH))
        letterSpacing = 0.5f
    }

    /** The code typed so far, "" when none. */
    val otp: String get() = text?.toString().orEmpty()

    fun setOTP(otp: String) = setText(otp)

    companion object {
        const val OTP_LENGTH = 4
    }
}
