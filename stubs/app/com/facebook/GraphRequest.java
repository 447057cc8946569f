// Stand-in for Facebook Login (a sign-in service): the "me" request answers with the fields asked for of the account
// that the setting "galdavo.facebook_account" names as "id|email|first name|last name".
package com.facebook;

import android.os.Bundle;
import com.facebook.login.LoginManager;
import android.os.Handler;
import android.os.Looper;
import java.util.Arrays;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    /**
     * This stub ignores the access token and fills the fields from a system property; Facebook's
     * request instead queries the Graph API with that token.
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        String[] account = LoginManager.account();
        JSONObject me = new JSONObject();
        List<String> fields = Arrays.asList(parameters.getString("fields", "id").split(","));
        String[] names = {"id", "email", "first_name", "last_name"};
        try {
            for (int i = 0; i < names.length && account != null; i++) {
                if (fields.contains(names[i])) me.put(names[i], account[i]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse(me)));
    }
}
