package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;

import java.util.Map;

public interface IUserCenter extends IUser{

    /**
     * Each key's value equals its constant name, so the literal string works the same as the
     * constant in roleInfo.
     */
    String KEY_ACCOUNT_ID = "KEY_ACCOUNT_ID";
    String KEY_SERVER_ID = "KEY_SERVER_ID";
    String KEY_ROLE_ID = "KEY_ROLE_ID";
    String KEY_ROLE_NAME = "KEY_ROLE_NAME";

    boolean supportUserCenter();
    /**
     * 显示渠道帐号管理界面
     * @param activity
     * @param roleInfo   游戏角色相关信息，请传入如下数据：
     * KEY_ACCOUNT_ID 用户帐号ID
     * KEY_SERVER_ID 游戏服ID
     * KEY_ROLE_ID 角色ID
     * KEY_ROLE_NAME 角色名
     */
    void showUserCenter(Activity activity, Map<String, String> roleInfo);
}
