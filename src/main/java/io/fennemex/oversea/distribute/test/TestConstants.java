/*
 * Names each SDK call the test logger records, one constant per call: init, the login, bind and
 * unbind variants, role report, pay, logout, exit, the activity lifecycle callbacks, ad load and
 * show, and event logging. As interface fields they are implicitly public static final.
 */
package io.fennemex.oversea.distribute.test;

/**
 * The test logger's record names, one for each call that TestLogImpl.checkLog requires.
 */
public interface TestConstants {
    String INIT = "初始化init";
    String LOGIN_GUEST = "游客登录login";
    String LOGIN_GOOGLE = "google登录";
    String LOGIN_FACEBOOK = "facebook登录";
    String LOGIN_NEW_ACCOUNT = "创建新账号loginNewAccount";
    String BIND_GOOGLE = "google绑定";
    String BIND_FACEBOOK = "facebook绑定";
    String UNBIND_GOOGLE = "google解绑";
    String UNBIND_FACEBOOK = "facebook解绑";
    String SUBMIT_ROLE_INFO = "上报角色submitRoleInfo";
    String PAY = "支付pay";
    String LOGOUT = "注销logout";
    String EXIT = "退出exit";
    String ON_CREATE = "生命周期onCreate";
    String ON_PAUSE = "生命周期onPause";
    String ON_RESUME = "生命周期onResume";
    String ON_ACTIVITY_RESULT = "生命周期onActivityResult";
    String ON_NEW_INTENT = "生命周期onNewIntent";
    String LOAD_AD = "加载广告loadAd";
    String SHOW_AD = "显示广告showAd";
    String LOG_EVENT = "买量事件logEvent";
}
