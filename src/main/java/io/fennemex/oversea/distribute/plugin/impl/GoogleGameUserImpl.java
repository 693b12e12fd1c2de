/*
 * Signs a player in to Google Play Games and turns the result into a plugin login or account-bind
 * request. login and bind share one path: check that Play services are usable, reuse the last
 * signed-in account if it already holds the client's scopes, otherwise try a silent sign-in. Only
 * if that fails is the sign-in screen started, under a request code for the mode. onActivityResult
 * routes the screen's result by that code to handleSignInResult or handleBindResult. Every success
 * path ends in getPlayerInfo, with the login flag carried through the asynchronous callbacks to
 * choose the request. init must run first, since signInClient is created there.
 */
package io.fennemex.oversea.distribute.plugin.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import io.fennemex.oversea.distribute.RoleInfo;
import io.fennemex.oversea.distribute.plugin.IUser;
import io.fennemex.oversea.distribute.plugin.PluginFactory;
import io.fennemex.oversea.distribute.plugin.UserPluginManager;
import io.fennemex.oversea.distribute.util.LogUtil;
import io.fennemex.oversea.distribute.util.StringResUtil;

public class GoogleGameUserImpl implements IUser {

    private static final String TAG = "GoogleGameUserImpl";
    
    /**
     * The two request codes differ only in the last argument, which lets onActivityResult tell a
     * login sign-in from a bind sign-in.
     */
    private static final int GOOGLE_LOGIN_REQUEST_CODE = PluginFactory.getReqCode(1, 4, 1);
    private static final int GOOGLE_BIND_REQUEST_CODE = PluginFactory.getReqCode(1, 4, 2);
    static GoogleGameUserImpl INSTANCE = null;
    
    /**
     * Null until init; used for the scope check, the silent sign-in and the sign-in intent.
     */
    private GoogleSignInClient signInClient;

    public GoogleGameUserImpl() {
        INSTANCE = this;
    }

    @Override
    public int getPlatform() {
        // Passed as the platform argument in the login, bind, bind-failure and bind-cancel calls
        // to the plugin manager.
        return 4;
    }

    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }

    @Override
    public void init(Context context) {
        LogUtil.d(TAG, "init");
        // Games sign-in plus email; the email is what the bind request in getPlayerInfo sends
        // along with the player ID.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestEmail()
                .build();

        signInClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * Returns true only for a SUCCESS status. Any other status is logged where it has a case and
     * returns false, and the caller then reports the gms_not_available string.
     */
    private boolean checkApiAvailability(Activity activity) {
        int playStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (playStatus == ConnectionResult.SUCCESS) {
            return true;
        }
        switch(playStatus){
            //设备上未安装Google Play Service服务
            case ConnectionResult.SERVICE_MISSING:
                LogUtil.e(TAG, "gms不可用");
                break;
            //需要升级Google Play Service服务
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                LogUtil.e(TAG, "gms版本太低");
                // Only an outdated Play services install gets user-facing help: a system
                // notification and an error dialog, the dialog with request code 0.
                GoogleApiAvailability.getInstance().showErrorNotification(activity, new ConnectionResult(playStatus));
                //显示错误窗口对话框
                GoogleApiAvailability.getInstance().showErrorDialogFragment(activity, playStatus, 0);
                break;
            //设备上的Google Play Service服务被禁用
            case ConnectionResult.SERVICE_DISABLED:
                LogUtil.e(TAG, "gms不可用");
                break;
            default:
                break;

        }
        return false;
    }
    
    @Override
    public void login(Activity activity, int type, boolean autoSignIn) {
        if (!checkApiAvailability(activity)) {
            UserPluginManager.getInstance().onLoginFailure(0, StringResUtil.get("gms_not_available"));
            return;
        }
        // Skips any sign-in UI when the cached account already has all the scopes the client asks
        // for.
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);
        if (signInAccount != null
                && GoogleSignIn.hasPermissions(signInAccount, signInClient.getApiOptions().getScopeArray())) {
            getPlayerInfo(activity, signInAccount, true);
            return;
        }
        silentSignIn(activity, true);
    }
    
    @Override
    public void logout(Activity activity) {
        // Reports success without signing out of signInClient, so the cached account remains and
        // the next login can reuse it through the scope check.
        UserPluginManager.getInstance().onLogoutSuccess();
    }

    @Override
    public void bind(Activity activity, int type) {
        if (!checkApiAvailability(activity)) {
            UserPluginManager.getInstance().onBindFailure(getPlatform(), 0, StringResUtil.get("gms_not_available"));
            return;
        }
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);
        if (signInAccount != null
                && GoogleSignIn.hasPermissions(signInAccount, signInClient.getApiOptions().getScopeArray())) {
            getPlayerInfo(activity, signInAccount, false);
            return;
        }
        silentSignIn(activity, false);
    }
    
    /**
     * The login flag decides both which request getPlayerInfo sends and which request code the
     * fallback sign-in screen returns under.
     */
    private void silentSignIn(final Activity activity, final boolean login) {
        Task<GoogleSignInAccount> task = signInClient.silentSignIn();
        // Registering with the activity ties the listener to that activity's lifecycle.
        task.addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    // The signed in account is stored in the task's result.
                    GoogleSignInAccount signedInAccount = task.getResult();
                    LogUtil.d(TAG, "silent bind success:" + (signedInAccount == null ? "" : signedInAccount.getId()));
                    getPlayerInfo(activity, signedInAccount, login);
                } else {
                    // Player will need to sign-in explicitly using via UI.
                    LogUtil.e(TAG, "Player will need to sign-in explicitly using via UI.");
                    Intent intent = signInClient.getSignInIntent();
                    // The result returns later through the host's call to onActivityResult, not
                    // through this listener.
                    activity.startActivityForResult(intent,
                            login ? GOOGLE_LOGIN_REQUEST_CODE : GOOGLE_BIND_REQUEST_CODE);
                }
            }
        });
    }

    @Override
    public void submitRoleInfo(Activity activity, RoleInfo roleInfo, int type) {
        
    }

    @Override
    public void unbind(Activity activity, int type) {
        
    }

    /**
     * Request codes other than the two sign-in codes are ignored, so the host can pass every
     * activity result here.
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
    
    private void handleSignInResult(Activity activity, GoogleSignInResult signInResult) {
        if (signInResult.isSuccess()) {
            GoogleSignInAccount signedInAccount = signInResult.getSignInAccount();
            getPlayerInfo(activity, signedInAccount, true);
        } else {
            // A cancelled sign-in is reported as a login cancel; any other status is a login
            // failure with code 0 and the status text.
            if (signInResult.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                //canceled
                UserPluginManager.getInstance().onLoginCancel();
            } else {
                UserPluginManager.getInstance().onLoginFailure(0, signInResult.getStatus() + "");
            }
        }
    }

    private void handleBindResult(Activity activity, GoogleSignInResult bindResult) {
        if (bindResult.isSuccess()) {
            GoogleSignInAccount signedInAccount = bindResult.getSignInAccount();
            getPlayerInfo(activity, signedInAccount, false);
        } else {
            // Same split as handleSignInResult, but the status code is logged first and the
            // outcome goes through the bind callbacks with the platform ID.
            int errCode = bindResult.getStatus().getStatusCode();
            LogUtil.e(TAG, "handleBindResult:" + errCode + "," + bindResult.getStatus());
            if (errCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                UserPluginManager.getInstance().onBindCancel(getPlatform());
            } else {
                UserPluginManager.getInstance().onBindFailure(getPlatform(), 0,
                        bindResult.getStatus() + "");
            }
        }
    }

    /**
     * Fetches the current Games player for the account. In login mode only the player ID is sent;
     * in bind mode the player ID, the account email and the display name are sent.
     */
    private void getPlayerInfo(final Activity activity, final GoogleSignInAccount signInAccount,
                               final boolean login) {
        PlayersClient client =  Games.getPlayersClient(activity, signInAccount);
        Task<Player> task =  client.getCurrentPlayer();
        // The complete listener handles only success; failure and cancel each have their own
        // listener below, and those two are registered without the activity.
        task.addOnCompleteListener(activity, new OnCompleteListener<Player>() {
            @Override
            public void onComplete(@NonNull Task<Player> task) {
                if (task.isSuccessful()) {
                    Player player = task.getResult();
                    LogUtil.d(TAG, "getCurrentPlayer:" + player.getPlayerId() + ", " + player.getDisplayName());
                    if (login) {
                        UserPluginManager.getInstance().doThirdLoginRequest(activity,
                                getPlatform(), player.getPlayerId());
                    } else {
                        UserPluginManager.getInstance().doThirdBindRequest(activity, getPlatform(),
                                player.getPlayerId(), signInAccount.getEmail(), player.getDisplayName());
                    }
                } else {
                    // A failure or a cancel is reported once, by the failure or cancel listener below.
                    LogUtil.e(TAG, "getCurrentPlayer failed:" + task.getException());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The failure message comes from the task's exception, with code 0 in both modes.
                if (login) {
                    UserPluginManager.getInstance().onLoginFailure(0, e.getMessage());
                } else {
                    UserPluginManager.getInstance().onBindFailure(getPlatform(), 0, e.getMessage());
                }
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                // A cancelled player lookup is reported as a cancel of whichever operation started
                // it.
                if (login) {
                    UserPluginManager.getInstance().onLoginCancel();
                } else {
                    UserPluginManager.getInstance().onBindCancel(getPlatform());
                }
            }
        });


    }
}
