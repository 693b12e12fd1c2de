/*
 * Sample third-party user plugin that fakes login and account binding with a SampleLoginDialog and
 * reports each outcome to UserPluginManager. Cancel and fail go straight to the manager's cancel
 * and failure callbacks. On success, the associated id carried in the clicked view's tag goes to
 * the manager's third-party login or bind request. Logout reports success at once, while unbind
 * and role submission do nothing.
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

public class FacebookUserImpl implements IUser {
    private static final String TAG = "sample.FacebookUserImpl";

    @Override
    public void init(Context context) {
        LogUtil.d(TAG, "init");
    }

    @Override
    public void login(final Activity activity, int type, boolean autoLogin) {
        // type and autoLogin are ignored; a dialog always opens.
        showLogin(activity);
    }

    @Override
    public void logout(Activity activity) {
        UserPluginManager.getInstance().onLogoutSuccess();
    }

    @Override
    public void bind(final Activity activity, int type) {
        showBind(activity);
    }

    @Override
    public void unbind(Activity activity, int type) {
        // 不提供解绑操作
    }

    @Override
    public void submitRoleInfo(Activity activity, RoleInfo roleInfo, int type) {

    }

    @Override
    public int getPlatform() {
        // The same value goes to the dialog and to every manager callback, so logins and binds
        // from this class are attributed to platform 1.
        return 1;
    }

    @Override
    public boolean isSupportMethod(String method) {
        // Reports support for any method name.
        return true;
    }

    private void showLogin(final Activity activity) {
        final SampleLoginDialog dialog = new SampleLoginDialog(activity, false, getPlatform());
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
                // The success view's tag must hold the associated id as a String; it is passed
                // unchanged to the login request.
                String associatedId = (String) v.getTag();
                UserPluginManager.getInstance().doThirdLoginRequest(activity, getPlatform(), associatedId);
            }
        });
        dialog.show();
    }

    private void showBind(final Activity activity) {
        final SampleLoginDialog dialog = new SampleLoginDialog(activity, true, getPlatform());
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UserPluginManager.getInstance().onBindCancel(getPlatform());
            }
        });
        dialog.setOnFailListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPluginManager.getInstance().onBindFailure(getPlatform(), 0, "bind failed");
            }
        });
        dialog.setOnSuccessListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String associatedId = (String) v.getTag();
                // Bind also sends a mock email and display name built from the platform number;
                // since getPlatform returns 1, the name is sample_1.
                UserPluginManager.getInstance().doThirdBindRequest(activity, getPlatform(), associatedId,
                        "sample_" + getPlatform() + "@mock.com", "sample_" + getPlatform());
            }
        });
        dialog.show();
    }
}
