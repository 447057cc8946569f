// Stand-in for Firebase Instance ID (its server is not here): this install's push token.
package com.google.firebase.iid

class InstanceIdResult internal constructor(val token: String)
