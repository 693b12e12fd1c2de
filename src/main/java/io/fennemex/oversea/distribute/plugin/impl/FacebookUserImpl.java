/*
 * Bridges the Facebook login SDK to the plugin manager for both login and account binding. login
 * and bind set authType, then doFacebookLogin clears the current session and starts a
 * read-permission login. The SDK reports through the callback registered on callbackManager, which
 * only sees results the host forwards through onActivityResult. A usable token reaches
 * onFacebookLogin, which sends a login request with the Facebook user ID or, when binding, first
 * fetches the Graph profile. init must run before the other calls.
 */
package io.fennemex.oversea.distribute.plugin.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import io.fennemex.oversea.distribute.RoleInfo;
import io.fennemex.oversea.distribute.plugin.IUser;
import io.fennemex.oversea.distribute.plugin.UserPluginManager;
import io.fennemex.oversea.distribute.util.LogUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUserImpl implements IUser {

    private static final String TAG = "FacebookUserImpl";
    static FacebookUserImpl INSTANCE;

    private CallbackManager callbackManager;
    public ProfileTracker profileTracker;
    /**
     * Set by login and bind just before the SDK call, and read by onFacebookLogin to choose which
     * request to send.
     */
    private int authType = -1;// -1：未使用 0：登录 1：绑定

    public FacebookUserImpl() {
        INSTANCE = this;
    }

    @Override
    public int getPlatform() {
        // Passed as the platform argument in the login, bind and bind-failure calls to the plugin
        // manager.
        return 1;
    }

    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }

    @Override
    public void init(final Context context) {
        LogUtil.d(TAG, "init");
        // Results reach the callbacks below only when this manager is handed them in
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        LogUtil.d(TAG, "login success");
                        AccessToken currentToken = loginResult.getAccessToken();
                        // Only a non-null token goes on to onFacebookLogin; otherwise a login
                        // failure with code 0 and an empty message is sent.
                        if (currentToken != null) {
                            onFacebookLogin(context, loginResult.getAccessToken());
                        } else {
                            LogUtil.d(TAG, "login success but token is null !");
                            UserPluginManager.getInstance().onLoginFailure(0, "");
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.d(TAG, "login cancel");

                        // Cancel and error go to the login callbacks in bind mode as well.
                        UserPluginManager.getInstance().onLoginCancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        LogUtil.d(TAG, "login error:" + exception);
                        UserPluginManager.getInstance().onLoginFailure(0, exception.getMessage());
                    }
                });
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                // Runs when the SDK's current profile changes, and only acts when a current token
                // exists.
                if (AccessToken.getCurrentAccessToken() != null) {
                    onFacebookLogin(context, AccessToken.getCurrentAccessToken());
                }
            }
        };
    }

    private void doFacebookLogin(Activity activity) {
        // Clearing the current session first makes each login or bind run a new login flow.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        // The email permission is what lets the bind path's Graph request return an email.
        LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList("public_profile", "email"));
    }

    private void getEmail(final Context context, AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        LogUtil.d(TAG, response.toString());
                        // getEmail is only reached in bind mode, so a failed Graph request is
                        // reported as a bind failure with the response text.
                        if (object == null) { // the request failed
                            UserPluginManager.getInstance().onBindFailure(getPlatform(), 0, response.toString());
                            return;
                        }
                        String name = "" ;
                        String email = "";
                        String id = "";
                        // Fields are read in the order id, name, email, and the first missing one
                        // stops the rest. Without an email, id and name are set, email stays
                        // empty, and the bind request still goes out.
                        try {
                            id = object.getString("id");
                            name = object.getString("name");
                            email = object.getString("email");
                            LogUtil.d(TAG, "facebook name=" + name + ",email=" +email);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        UserPluginManager.getInstance().doThirdBindRequest(context, getPlatform(), id, email, name);
                    }
                });
        Bundle parameters = new Bundle();
        // gender and birthday are requested, but the callback reads only id, name and email.
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void onFacebookLogin(Context context, AccessToken currentToken) {
        // authType goes back to unused, so the profile tracker's later call sends no second request.
        if (authType == 0) { //登录
            authType = -1;
            UserPluginManager.getInstance().doThirdLoginRequest(context,
                    getPlatform(), currentToken.getUserId());
        } else if (authType == 1) { //绑定
            authType = -1;
            getEmail(context, currentToken);
        }
    }

    @Override
    public void login(Activity activity, int type, boolean autoSignIn) {
        authType = 0;
        doFacebookLogin(activity);
    }

    @Override
    public void logout(Activity activity) {
        // Logout has no failure path: it clears the SDK session and reports success at once.
        LoginManager.getInstance().logOut();
        UserPluginManager.getInstance().onLogoutSuccess();
    }

    @Override
    public void bind(Activity activity, int type) {
        authType = 1;
        doFacebookLogin(activity);
    }

    @Override
    public void unbind(Activity activity, int type) {
    }

    @Override
    public void submitRoleInfo(Activity activity, RoleInfo roleInfo, int type) {

    }

    /**
     * The host must forward its activity results here so the login callback runs; before init,
     * callbackManager is still null.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
