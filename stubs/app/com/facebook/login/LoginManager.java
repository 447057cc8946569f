// Stand-in for Facebook Login (a sign-in service): a login signs in the account that the setting
// "galdavo.facebook_account" names as "id|email|first name|last name", or is cancelled without one.
// The answer reaches the callback registered by the time the main thread is next free.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import java.util.Collection;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public static String[] account() {
        String[] parts = System.getProperty("galdavo.facebook_account", "").split("\\|", -1);
        return parts.length == 4 ? parts : null;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String[] account = account();
            if (callback == null) return;
            if (account == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(new LoginResult(new AccessToken(account[0])));
            }
        });
    }

    /** The stand-in keeps no session between logins. */
    public void logOut() {
    }
}
