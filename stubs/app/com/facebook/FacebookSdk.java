// Stand-in for Facebook Login (a sign-in service): set up once; nothing to do here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
