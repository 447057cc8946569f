/*
 * Exercises the registration form by filling every field, submitting, and checking both the stored
 * user and the device preferences. The refusal test walks the validations in the order they fire:
 * first name, email format, mobile length, then the server-side duplicate email. It reuses one
 * screen and refills the form before each click, so only one field is wrong at a time.
 */
package com.galdavo

import com.eldevio.getPreferenceString
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class J06RegisterTest {

    /**
     * Refills all six fields, so each call overwrites whatever the previous attempt left; only the
     * email and phone vary between calls.
     */
    private fun fill(register: RegisterActivity, email: String, phone: String) {
        AppDriver.type(register, R.id.edtFirstName, "Neha")
        AppDriver.type(register, R.id.edtLastName, "Desai")
        AppDriver.type(register, R.id.edtEmail, email)
        AppDriver.type(register, R.id.edtdob, "29")
        AppDriver.type(register, R.id.edtMobile, phone)
        AppDriver.type(register, R.id.edtPassword, "secret6")
    }

    @Test
    fun registeringCreatesTheAccountAndOpensTheOtpScreen() {
        val register = AppDriver.start(RegisterActivity::class.java)
        fill(register, "neha601@mail.test", "9800000601")
        // Female is picked so the assertions can see it stored as gender "2", both on the server
        // and in preferences.
        register.findViewById<android.widget.RadioButton>(R.id.radio_female).isChecked = true
        AppDriver.click(register, R.id.btnContinue)
        val otp = AppDriver.next(register)
        assertEquals(OtpActivity::class.java, otp.javaClass)
        val user = AppDriver.server.store.users.single { it.phone == "9800000601" }
        assertEquals("2", user.gender)
        assertEquals("29", user.age)
        assertEquals(user.id, getPreferenceString(register, "userId"))
        assertEquals("2", getPreferenceString(register, "gender"))
    }

    @Test
    fun missingOrInvalidFieldsAndATakenEmailAreRefused() {
        // The taken email belongs to a user seeded with a different phone, so only the email clash
        // can cause the last refusal.
        AppDriver.knownUser("9800000602", email = "taken602@mail.test")
        val register = AppDriver.start(RegisterActivity::class.java)
        AppDriver.click(register, R.id.btnContinue)
        assertEquals(register.getString(R.string.enter_first_name), ShadowToast.getTextOfLatestToast())
        fill(register, "not-an-email", "9800000603")
        AppDriver.click(register, R.id.btnContinue)
        assertEquals(register.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast())
        fill(register, "new603@mail.test", "980000")
        AppDriver.click(register, R.id.btnContinue)
        assertEquals(register.getString(R.string.enter_mobile_number), ShadowToast.getTextOfLatestToast())
        fill(register, "taken602@mail.test", "9800000603")
        AppDriver.click(register, R.id.btnContinue)
        // This check is answered by the server, so the toast is polled for.
        AppDriver.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "This email is already registered" }
    }
}
