// Stand-in for Google Sign-In (a sign-in service). The account a sign-in returns comes from the
// setting "galdavo.google_account" as "id|email|display name|photo url"; without it the sign-in
// fails as a cancelled one does.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String setting = System.getProperty("galdavo.google_account", "");
        String[] parts = setting.split("\\|", -1);
        if (setting.isEmpty() || parts.length < 3) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        Uri photo = parts.length > 3 && !parts[3].isEmpty() ? Uri.parse(parts[3]) : null;
        return Tasks.forResult(new GoogleSignInAccount(parts[0], parts[1], parts[2], photo));
    }
}
