// Stand-in for the food-ordering server: the IP check and the user accounts (register, log in,
// social log in, OTP, forgot/reset/change password, profile).
package com.galdavo.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.models.ChecKIPModel
import com.models.FavModel
import com.models.UserModel

class AccountApi(private val store: Store) {

    private fun data(user: User) = UserModel.Data(
        id = user.id, userId = user.id, first_name = user.firstName, last_name = user.lastName,
        fullname = "${user.firstName} ${user.lastName}".trim(), email = user.email, phoneNumber = user.phone,
        age = user.age, gender = user.gender, profile_photo = user.photo, code = user.code,
        phone_verified = user.phoneVerified
    )

    private fun userReply(user: User, message: String, otp: String = "") =
        ok(UserModel(data = data(user), message = message, status = true, otp = otp))

    private fun done(message: String) = ok(FavModel(0, message, "", true))

    private fun byLogin(login: String) = store.users.firstOrNull {
        it.phone == login || (it.email.isNotEmpty() && it.email.equals(login, ignoreCase = true))
    }

    private fun register(call: Call): Reply {
        val phone = call.str("phone_number")
        val email = call.str("email")
        if (phone.isEmpty()) return fail("Mobile number is required")
        if (store.users.any { it.phone == phone }) return fail("This mobile number is already registered")
        if (email.isNotEmpty() && store.users.any { it.email.equals(email, ignoreCase = true) }) {
            return fail("This email is already registered")
        }
        val names = call.str("fullname").split(' ', limit = 2)
        val user = User(
            id = store.nextId(),
            firstName = call.str("first_name").ifEmpty { names[0] },
            lastName = call.str("last_name").ifEmpty { names.getOrElse(1) { "" } },
            email = email, phone = phone, code = call.str("code").ifEmpty { "+91" },
            password = call.str("password"), age = call.str("age"), gender = call.str("gender"),
            googleId = call.str("g_id"), facebookId = call.str("fb_id"),
            referralCode = "GAL" + phone.takeLast(4)
        )
        store.users.add(user)
        store.users.firstOrNull { it !== user && it.referralCode.isNotEmpty() && it.referralCode == call.str("referral_code") }?.let {
            store.credit(it, Store.REFERRAL_CREDITS, "Referral: ${user.firstName} joined")
            store.credit(user, Store.REFERRAL_CREDITS, "Joined with ${it.firstName}'s referral code")
        }
        return userReply(user, "Registered successfully", store.sendOtp(phone))
    }

    private fun edit(call: Call): Reply {
        val user = store.user(call.str("user_id")) ?: return fail("User not found")
        val phone = call.str("phone_number")
        if (phone.isNotEmpty() && store.users.any { it.phone == phone && it !== user }) {
            return fail("This mobile number is already registered")
        }
        call.str("first_name").takeIf { it.isNotEmpty() }?.let { user.firstName = it }
        call.str("last_name").takeIf { it.isNotEmpty() }?.let { user.lastName = it }
        call.str("email").takeIf { it.isNotEmpty() }?.let { user.email = it }
        call.str("age").takeIf { it.isNotEmpty() }?.let { user.age = it }
        call.str("gender").takeIf { it.isNotEmpty() }?.let { user.gender = it }
        call.str("code").takeIf { it.isNotEmpty() }?.let { user.code = it }
        // A new photo comes as a data URI; it is kept and served as the user's picture.
        call.str("profile_image").takeIf { it.startsWith("data:image") }?.let {
            user.photo = "images/user-${user.id}-${store.nextId()}.jpg"
            store.uploads[user.photo.substringAfterLast('/')] = java.util.Base64.getMimeDecoder().decode(it.substringAfter(','))
        }
        if (phone.isNotEmpty() && phone != user.phone) {
            user.phone = phone
            user.phoneVerified = if (store.verified.remove(phone)) "1" else "0"
        }
        return userReply(user, "Profile updated successfully")
    }

    val routes: Map<String, (Call) -> Reply> = mapOf(
        "customer/creditPoint" to { call ->
            val user = store.user(call.str("user_id"))
            if (user == null) fail("User not found") else data(JsonObject().apply {
                addProperty("total_credit", user.credits)
                add("credit_transaction_history", JsonArray().apply { user.creditHistory.forEach { add(it) } })
            })
        },
        "customer/getUserReferralCode" to { call ->
            val user = store.user(call.str("user_id"))
            if (user == null) fail("User not found") else data(JsonObject().apply { addProperty("referral_code", user.referralCode) })
        },
        "customer/notificationList" to { call ->
            data(JsonArray().apply { store.notifications(call.str("user_id")).forEach { add(it) } })
        },
        "customer/removeNotification" to { call ->
            val owner = store.users.firstOrNull { u -> store.notifications(u.id).removeIf { it.str("id") == call.str("notitcation_id") } }
            if (owner == null) fail("Notification not found", 404) else ok(FavModel(0, "Notification removed", "", true))
        },
        "customer/saveContactus" to { call ->
            when {
                call.str("message").isBlank() -> fail("Please write your message")
                else -> { store.contactMessages.add(call.body); ok(FavModel(0, "Thanks, we will get back to you soon", "", true)) }
            }
        },
        "customer/getIpAddress" to { call ->
            ok(ChecKIPModel(is_allow = if (call.str("ip_address") in store.blockedIps) 0 else 1, response = "", status = true))
        },
        "customer/customerRegister" to ::register,
        "customer/customerLogin" to { call ->
            val user = byLogin(call.str("phone_email"))
            if (user == null || user.password.isEmpty() || user.password != call.str("password")) {
                fail("Invalid email/phone or password", 401)
            } else userReply(user, "Logged in successfully")
        },
        "customer/customerSocialLogin" to { call ->
            val google = call.str("g_id")
            val facebook = call.str("fb_id")
            val user = store.users.firstOrNull {
                (google.isNotEmpty() && it.googleId == google) || (facebook.isNotEmpty() && it.facebookId == facebook)
            }
            if (user == null) fail("No account is linked to this sign-in", 404) else userReply(user, "Logged in successfully")
        },
        "customer/sendOtp" to { call ->
            val phone = call.str("phone")
            if (phone.length < 10) fail("Enter a valid mobile number") else {
                store.sendOtp(phone)
                if (call.str("user_id").isNotEmpty()) store.phoneChanges[call.str("user_id")] = phone
                done("Verification code sent")
            }
        },
        "customer/otpVerify" to { call ->
            // A signed-in user verifying a new number sends only the code.
            val phone = call.str("phone").ifEmpty { store.phoneChanges[call.str("user_id")].orEmpty() }
            if (!store.checkOtp(phone, call.str("otp"))) fail("Invalid verification code") else {
                store.otps.remove(phone)
                val user = store.user(call.str("user_id"))
                if (user != null && user.phone == phone) user.phoneVerified = "1" else store.verified.add(phone)
                if (user == null) done("Verified") else userReply(user, "Phone number verified")
            }
        },
        "customer/customerEdit" to ::edit,
        "customer/forgotPassword" to { call ->
            val user = byLogin(call.str("email_phone"))
            if (user == null) fail("No account found for ${call.str("email_phone")}", 404) else {
                store.sendOtp(user.phone)
                userReply(user, "Verification code sent")
            }
        },
        "customer/forgotPasswordVerifyOtp" to { call ->
            val phone = call.str("phone_number")
            val user = store.users.firstOrNull { it.phone == phone }
            if (user == null || !store.checkOtp(phone, call.str("otp"))) fail("Invalid verification code") else {
                store.otps.remove(phone)
                store.resetAllowed.add(user.id)
                userReply(user, "Verified")
            }
        },
        "customer/addNewPassword" to { call ->
            val user = store.user(call.str("user_id"))
            when {
                user == null || !store.resetAllowed.remove(user.id) -> fail("Verify the code sent to your phone first")
                call.str("new_password").isEmpty() -> fail("Enter a new password")
                else -> {
                    user.password = call.str("new_password")
                    done("Password changed successfully")
                }
            }
        },
        "customer/changePassword" to { call ->
            val user = store.user(call.str("user_id"))
            when {
                user == null -> fail("User not found")
                user.password != call.str("current_password") -> fail("Old password is incorrect")
                call.str("new_password").isEmpty() -> fail("Enter a new password")
                else -> {
                    user.password = call.str("new_password")
                    done("Password changed successfully")
                }
            }
        },
        "customer/addDeviceToken" to { call ->
            if (store.user(call.str("user_id")) == null) fail("User not found") else {
                store.deviceTokens[call.str("user_id")] = call.body.deepCopy()
                done("Device token saved")
            }
        },
        "customer/getUserDetails" to { call ->
            store.user(call.str("user_id"))?.let { userReply(it, "") } ?: fail("User not found")
        }
    )
}
