// Stand-in for the Facebook SDK's LoginManager (Facebook login, not rebuilt). A login starts the
// sign-in screen for result with a plain Intent (the screen itself is not rebuilt); its result's
// extras "id", "email", "name" carry the identity. RESULT_CANCELED is a cancel; a result without
// an id is an error. Callbacks are posted to the main looper.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    private static final String ACTION_SIGN_IN = "com.facebook.login.SIGN_IN";
    private static final int REQUEST_CODE = 0xface;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(final int resultCode, final Intent data) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                        } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("id") != null) {
                            AccessToken token = new AccessToken(data.getStringExtra("id"),
                                    data.getStringExtra("name"), data.getStringExtra("email"));
                            AccessToken.setCurrentAccessToken(token);
                            callback.onSuccess(new LoginResult(token));
                        } else {
                            callback.onError(new FacebookException("sign-in failed, result " + resultCode));
                        }
                    }
                });
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** The stand-in has one sign-in screen for every behaviour. */
    public void setLoginBehavior(LoginBehavior loginBehavior) {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }
}
