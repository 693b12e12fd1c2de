/*
 * A sample user plugin for platform id 2 that fakes third-party sign-in: login and bind each open
 * a SampleLoginDialog and map its cancel, fail and success outcomes to UserPluginManager
 * callbacks. On success the user id taken from the clicked view's tag goes to doThirdLoginRequest
 * or doThirdBindRequest, so the SDK's request step still runs. Logout reports success at once, and
 * unbind and submitRoleInfo do nothing.
 */
package io.fennemex.oversea.distribute.plugin.impl.sample;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import io.fennemex.oversea.distribute.RoleInfo;
import io.fennemex.oversea.distribute.plugin.IUser;
import io.fennemex.oversea.distribute.plugin.UserPluginManager;
import io.fennemex.oversea.distribute.util.LogUtil;

public class GoogleUserImpl implements IUser {
    public static final String TAG = "sample.GoogleUserImpl";

    @Override
    public void init(Context context) {
        LogUtil.d(TAG, "init");
    }

    @Override
    public void login(Activity activity, int type, boolean autoLogin) {
        showLogin(activity);
    }

    @Override
    public void logout(Activity activity) {
        // Reports success at once, without any sign-out step.
        UserPluginManager.getInstance().onLogoutSuccess();
    }

    @Override
    public void bind(Activity activity, int type) {
        showBind(activity);
    }

    @Override
    public void unbind(Activity activity, int type) {

    }

    @Override
    public void submitRoleInfo(Activity activity, RoleInfo roleInfo, int eventType) {

    }

    private void showLogin(final Activity activity) {
        // The same dialog class serves login and bind; only the boolean differs, false here and
        // true in showBind.
        SampleLoginDialog dialog = new SampleLoginDialog(activity,false, getPlatform());
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UserPluginManager.getInstance().onLoginCancel();
            }
        });
        dialog.setOnFailListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPluginManager.getInstance().onLoginFailure(0, "login failed");
            }
        });
        dialog.setOnSuccessListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog must put the user id in the view's tag as a String; any other tag
                // type throws ClassCastException here.
                String userId = (String) v.getTag();
                UserPluginManager.getInstance().doThirdLoginRequest(activity, getPlatform(), userId);
            }
        });
        dialog.show();
    }

    private void showBind(final Activity activity){
        SampleLoginDialog dialog = new SampleLoginDialog(activity,true,getPlatform());
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UserPluginManager.getInstance().onBindCancel(getPlatform());
            }
        });
        dialog.setOnFailListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPluginManager.getInstance().onBindFailure(getPlatform(),0, "bind failed");
            }
        });
        dialog.setOnSuccessListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = (String) v.getTag();
                String bindEmail = "sample_"+getPlatform()+"@mock.com";
                String bindNickname = "sample_"+getPlatform();

                UserPluginManager.getInstance().doThirdBindRequest(
                        activity, getPlatform(), userId, bindEmail, bindNickname
                );
            }
        });
        dialog.show();
    }

    @Override
    public boolean isSupportMethod(String name) {
        // Returns true for every method name.
        return true;
    }

    @Override
    public int getPlatform() {
        // This id goes into the dialog and every login and bind callback of this class.
        return 2;
    }

}
