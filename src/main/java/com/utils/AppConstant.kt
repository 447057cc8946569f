/*
 * Declares compile-time string constants: a notification channel id, a preference-file name, and
 * key strings for device, profile, login, location, address and OTP values. Because callers match
 * saved data by these exact strings, changing one leaves anything stored under the old string
 * unreachable.
 */
package com.utils

const val NOTIFICATION_CHANNEL = "hungryji.customer.notification_channel"

const val PREF_DEVICE_ID = "deviceId"
const val PREF_DEVICE_TOKEN = "deviceToken"

const val PRED_CALL_ADDRESS = "call_address"

const val SHARED_PREF_NAME = "HungryjiCustomerPreference"

const val PREF_LANGUAGE_ID = "languageId"
const val PREF_USER_ID = "userId"
const val PREF_USER_EMAIL = "userEmailId"
const val PREF_COUNTRY_CODE = "countryCode"
const val PREF_PHONE = "phoneNumber"
const val PREF_USER_NAME = "userName"
const val PREF_PHONE_VERIFIED = "phoneVerified"
const val PREF_USER_TOKEN = "apiToken"
const val PREF_LOGIN_FLAG = "isLoggedIn"
const val TOKEN_EXPIRE_TIME = "tokenExpireTime"
const val PREF_FIRST_NAME = "first_name"
const val PREF_LAST_NAME = "last_name"
const val PREF_DOB = "dateOfBirth"
const val PREF_AGE = "age"
const val PREF_GENDER = "gender"
const val PREF_SOCIAL_FLAG = "socialFlag"
const val PREF_SOCIAL_LOGIN = "socialLogin"

const val PREF_LAT = "latitude"
const val PREF_LONG = "longitude"

/**
 * A second latitude/longitude key pair with its own distinct strings, so it does not overwrite the
 * PREF_LAT and PREF_LONG values.
 */
const val ADD_PREF_LAT = "add_latitude"
const val ADD_PREF_LONG = "add_longitude"



const val PREF_IMAGE = "profileImage"

const val PREF_ADD_ID = "address_id"

const val PREF_OTP = "otp"
