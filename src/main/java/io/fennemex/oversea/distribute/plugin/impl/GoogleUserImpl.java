/*
 * Implements the SDK's user plugin with Google Sign-In. login and bind both check Play services,
 * sign out any previous account and start the sign-in activity, each under its own request code.
 * onActivityResult, forwarded from the host activity, routes the result by request code, and a
 * successful sign-in passes the Google account id to UserPluginManager for a third-party login or
 * bind request with platform 2. init must run first because it creates signInClient.
 */
package io.fennemex.oversea.distribute.plugin.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import io.fennemex.oversea.distribute.RoleInfo;
import io.fennemex.oversea.distribute.plugin.IUser;
import io.fennemex.oversea.distribute.plugin.PluginFactory;
import io.fennemex.oversea.distribute.plugin.UserPluginManager;
import io.fennemex.oversea.distribute.util.LogUtil;
import io.fennemex.oversea.distribute.util.StringResUtil;

/**
 *  谷歌登录
 */

public class GoogleUserImpl implements IUser {

    private static final String TAG = "GoogleUserImpl";
    /**
     * Login and bind use separate request codes so onActivityResult can tell the two sign-ins
     * apart.
     */
    private static final int GOOGLE_LOGIN_REQUEST_CODE = PluginFactory.getReqCode(1, 2, 1);
    private static final int GOOGLE_BIND_REQUEST_CODE = PluginFactory.getReqCode(1, 2, 2);
    private GoogleSignInClient signInClient;

    static GoogleUserImpl INSTANCE = null;

    public GoogleUserImpl() {
        INSTANCE = this;
    }

    /**
     * The email requested here is what handleBindResult later sends with the bind request.
     */
    @Override
    public void init(Context context) {
        // Configure sign-in to request the user's ID, email address, and basic profile. ID and
        // basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        signInClient = GoogleSignIn.getClient(context, gso);
    }

    @Override
    public void login(Activity activity, int accountType, boolean auto) {
        // accountType and auto are not read; login always goes through the interactive sign-in
        // activity.
        if (!checkApiAvailability(activity)) {
            UserPluginManager.getInstance().onLoginFailure(0, StringResUtil.get("gms_not_available"));
            return;
        }
        signInClient.signOut(); // clean previous client
        Intent signInIntent = signInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, GOOGLE_LOGIN_REQUEST_CODE);
    }

    /**
     * Returns true only for SUCCESS. Missing or disabled services are just logged, while an
     * outdated version also shows a notification and an error dialog prompting the update; any
     * other code returns false without logging.
     */
    private boolean checkApiAvailability(Activity activity) {
        int val = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (val == ConnectionResult.SERVICE_MISSING) {
            LogUtil.e(TAG, "gms不可用");
        } else if (val == ConnectionResult.SERVICE_DISABLED) {
            LogUtil.e(TAG, "gms不可用");
        } else if (val == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            LogUtil.e(TAG, "gms版本太低");
            // Prompt user to update Google Play services.
            GoogleApiAvailability.getInstance().showErrorNotification(activity, new ConnectionResult(val));
            GoogleApiAvailability.getInstance().showErrorDialogFragment(activity, val, 0);
        }
        return val == ConnectionResult.SUCCESS;
    }

    @Override
    public void logout(Activity activity) {
        // Only notifies the manager; the Google account itself is signed out at the start of the
        // next login or bind.
        UserPluginManager.getInstance().onLogoutSuccess();
    }

    @Override
    public void bind(Activity activity, int accountType) {
        if (!checkApiAvailability(activity)) {
            UserPluginManager.getInstance().onBindFailure(getPlatform(), 0, StringResUtil.get("gms_not_available"));
            return;
        }
        signInClient.signOut(); // clean previous client
        Intent signInIntent = signInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, GOOGLE_BIND_REQUEST_CODE);
    }

    @Override
    public void unbind(Activity activity, int accountType) {

    }

    @Override
    public void submitRoleInfo(Activity activity, RoleInfo roleInfo, int type) {

    }

    /**
     * Other request codes are ignored, so every activity result can be passed through here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == GOOGLE_LOGIN_REQUEST_CODE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(activity, result);
        } else if (requestCode == GOOGLE_BIND_REQUEST_CODE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleBindResult(activity, result);
        }
    }

    /**
     * Cancellation and other failures are reported separately, with failure messages taken from
     * the status's string form.
     */
    private void handleSignInResult(Activity activity, GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();
            UserPluginManager.getInstance().doThirdLoginRequest(activity, 2, acct.getId());
        } else {
            if (result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                UserPluginManager.getInstance().onLoginCancel();
            } else {
                UserPluginManager.getInstance().onLoginFailure(0, result.getStatus() + "");
            }
        }
    }

    /**
     * Like handleSignInResult, but sends the id, email and display name to the bind request and
     * passes platform 2 to the bind callbacks.
     */
    private void handleBindResult(Activity activity, GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            UserPluginManager.getInstance().doThirdBindRequest(activity, 2, acct.getId(), acct.getEmail(), acct.getDisplayName());
        } else {
            if (result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                UserPluginManager.getInstance().onBindCancel(2);
            } else {
                UserPluginManager.getInstance().onBindFailure(2, 0, result.getStatus() + "");
            }
        }
    }

    @Override
    public int getPlatform() {
        // Same platform value 2 that this class passes to the third-party login and bind requests.
        return 2;
    }

    @Override
    public boolean isSupportMethod(String method) {
        // Reports every method name as supported.
        return true;
    }
}
