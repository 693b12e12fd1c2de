/*
 * Shared constant values for the library: server result codes, storage directory paths and
 * preference key names.
 */
package io.fennemex.oversea.distribute.data;

import android.support.annotation.RestrictTo;

/**
 * Lint limits use of these constants to the same library group.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class Constants {
    // 注册/登录/切换账号被禁
    public static final int CODE_ACCOUNT_BANNED = 310;
    // 登录成功需要进行账号迁移
    public static final int CODE_ACCOUNT_NOT_BIND = 342;
    // 请求成功
    public static final int CODE_SUCCESS = 200;

    public static final String FENNEMEX_BASE_DIR = "/.fennemex";
    /**
     * The log path sits inside the base directory path.
     */
    public static final String FENNEMEX_LOG_DIR = "/.fennemex/logs";

    public static final String PREF_NOTICE_LIST = "dg_notice_list";
    public static final String PREF_START_NEW_GAME_MODE = "dg_startNewGameMode";
}
