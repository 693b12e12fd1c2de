/*
 * Contract for a login platform plugin: UserPluginManager picks an impl by its getPlatform value
 * and forwards login, logout, bind and role submission to it.
 */
package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;

import io.fennemex.oversea.distribute.RoleInfo;

public interface IUser extends IPlugin {

    void login(Activity activity, int type, boolean auto);

    void logout(Activity activity);

    void bind(Activity activity, int type);

    void unbind(Activity activity, int type);

    void submitRoleInfo(Activity activity, RoleInfo roleInfo, int type);

    /**
     * -1 auto, 0 guest, 1 Facebook, 2 Google, 4 Play Games.
     */
    int getPlatform();
}
