/*
 * Forwards user operations to the default IUser that UserPluginManager supplies during init. init
 * must run first, since logout, submitRoleInfo, bind and unbind call defaultImpl directly. login
 * keeps only the auto flag and substitutes the delegate's own platform. getPlatform and
 * isSupportMethod do not consult the delegate.
 */
package io.fennemex.oversea.distribute.plugin.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import io.fennemex.oversea.distribute.RoleInfo;
import io.fennemex.oversea.distribute.plugin.IUser;
import io.fennemex.oversea.distribute.plugin.UserPluginManager;
import io.fennemex.oversea.distribute.util.LogUtil;

public class AutoUserImpl implements IUser {
    private static final String TAG = "AutoUserImpl";
    /**
     * Set only in init. If the manager has no default, it stays null and the problem is only
     * logged.
     */
    private IUser defaultImpl;

    @Override
    public void init(Context context) {
        LogUtil.d(TAG, "init");
        defaultImpl = UserPluginManager.getInstance().getDefaultImpl(context);
        if (defaultImpl == null) {
            Log.e(TAG, "no default user impl");
        }
    }

    @Override
    public void login(Activity activity, int loginType, boolean auto) {
        LogUtil.d(TAG, "login: " + loginType + ", " + auto);
        // loginType is only logged. For example login(a, 3, false) becomes defaultImpl.login(a,
        // defaultImpl.getPlatform(), false).
        defaultImpl.login(activity, defaultImpl.getPlatform(), auto);
    }

    @Override
    public int getPlatform() {
        // Returns -1 here even though login uses the delegate's platform.
        return -1;
    }

    @Override
    public void logout(Activity activity) {
        defaultImpl.logout(activity);
    }

    @Override
    public void submitRoleInfo(Activity activity, RoleInfo roleInfo, int submitType) {
        defaultImpl.submitRoleInfo(activity, roleInfo, submitType);
    }

    @Override
    public boolean isSupportMethod(String methodType) {
        // Returns false for every method type, whatever the delegate supports.
        return false;
    }

    @Override
    public void bind(Activity context, int loginType) {
        defaultImpl.bind(context, loginType);
    }

    @Override
    public void unbind(Activity context, int loginType) {
        defaultImpl.unbind(context, loginType);
    }
}
