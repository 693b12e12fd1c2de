/*
 * Shared keys and codes: TOKEN, ACCOUNT and AB_VERSION are the preference keys BridgeManager
 * stores login results under, and the LOGIN_ codes choose the login kind passed to
 * NetManager.doLogin.
 */
package com.obvelix.three.constant;

public class Constant {

    public static final String UPL_APP_KEY = "YOUR_UPL_APP_KEY";

    public static final String AD_CONFIG = "ad_config";

    public static final String AB_VERSION = "ab_version";

    /**
     * 广告点位请求地址
     */
    public static final String AD_POINT = "/sdkpingsg/pb.txt";

    public static final String POINT = "android/sports/pb.txt";

    public static final String SANDBOX = "sandbox";

    public static final String SERVER = "us";

    /**
     * onLoginSuccess turns these into result types: visitor 4 becomes 6, user 1 becomes 7, Google
     * 2 becomes 8, Facebook 3 becomes 9.
     */
    public static final int LOGIN_USER = 1;

    public static final int LOGIN_GOOGLE = 2;

    public static final int LOGIN_FACEBOOK = 3;

    public static final int LOGIN_VISITOR = 4;

    public static final String ACCOUNT = "account";

    public static final String TOKEN = "token";

    public static final String DEVICE = "device";

    public static final String GAME_NAME = "sports";

}
