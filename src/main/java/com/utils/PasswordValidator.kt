package com.utils

/**
 * Held by the password screens; the password rules themselves are checked where they are entered.
 */
class PasswordValidator
