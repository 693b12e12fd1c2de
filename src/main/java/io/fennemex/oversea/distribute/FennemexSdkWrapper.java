/*
 * Subclass of FennemexSdk that, for each overridden call, first writes an entry to the test log
 * and then makes the real call. The entry name is a TestConstants key, chosen by byPlatform for
 * login, bind and unbind, and the value is the call's arguments as a Gson JSON array. Since the
 * entry is written before super runs, a call is logged even if it then throws. Only the calls
 * overridden here are logged; other FennemexSdk methods run without an entry.
 */
package io.fennemex.oversea.distribute;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import io.fennemex.oversea.distribute.plugin.TestLogPluginManager;
import io.fennemex.oversea.distribute.test.TestConstants;

import java.util.Map;

/**
 * The FennemexSdk instance: records each public call in the test log, then makes it.
 */
class FennemexSdkWrapper extends FennemexSdk implements TestConstants {

  /**
   * params is written as a JSON array, so record(LOGIN_GOOGLE, 2) stores "[2]" and record(INIT)
   * stores "[]"; a new Gson is made on each call.
   */
  private static void record(String name, Object... params) {
    TestLogPluginManager.getInstance().put(name, new Gson().toJson(params));
  }

  /**
   * 1 is Facebook; Google sign-in (2) and Play Games (4) count as Google; others as guest.
   */
  private static String byPlatform(int platform, String facebook, String google, String other) {
    // Worked case: platform 1 picks facebook; 2 or 4 pick google; 0, 3 or any other value picks
    // other.
    return platform == 1 ? facebook : platform == 2 || platform == 4 ? google : other;
  }

  @Override
  public void init(Activity activity) {
    record(INIT);
    super.init(activity);
  }

  @Override
  public void login(Activity activity, int loginType) {
    // loginType 1 logs LOGIN_FACEBOOK, 2 or 4 logs LOGIN_GOOGLE, and any other value logs
    // LOGIN_GUEST.
    record(byPlatform(loginType, LOGIN_FACEBOOK, LOGIN_GOOGLE, LOGIN_GUEST), loginType);
    super.login(activity, loginType);
  }

  @Override
  public void loginNewAccount(Activity activity, boolean isGameJustStart) {
    record(LOGIN_NEW_ACCOUNT, isGameJustStart);
    super.loginNewAccount(activity, isGameJustStart);
  }

  @Override
  public void bind(Activity activity, int platform) {
    // Passes BIND_GOOGLE as both the google and the other choice, so every platform except 1 is
    // logged as BIND_GOOGLE.
    record(byPlatform(platform, BIND_FACEBOOK, BIND_GOOGLE, BIND_GOOGLE), platform);
    super.bind(activity, platform);
  }

  @Override
  public void unbind(Activity activity, int platform) {
    // As with bind, every platform except 1 is logged as UNBIND_GOOGLE.
    record(byPlatform(platform, UNBIND_FACEBOOK, UNBIND_GOOGLE, UNBIND_GOOGLE), platform);
    super.unbind(activity, platform);
  }

  @Override
  public void submitRoleInfo(Activity activity, RoleInfo roleInfo, int gameServerState) {
    // The whole RoleInfo is serialized, with its field names as keys.
    record(SUBMIT_ROLE_INFO, roleInfo, gameServerState);
    super.submitRoleInfo(activity, roleInfo, gameServerState);
  }

  @Override
  public void pay(Activity activity, PayParams payParams) {
    // Logs every PayParams field, including userId and notifyUrl.
    record(PAY, payParams);
    super.pay(activity, payParams);
  }

  @Override
  public void logout(Activity activity) {
    record(LOGOUT);
    super.logout(activity);
  }

  @Override
  public void exit(Activity activity) {
    record(EXIT);
    super.exit(activity);
  }

  @Override
  public void onCreate(Activity activity) {
    record(ON_CREATE);
    super.onCreate(activity);
  }

  @Override
  public void onPause(Activity activity) {
    record(ON_PAUSE);
    super.onPause(activity);
  }

  @Override
  public void onResume(Activity activity) {
    record(ON_RESUME);
    super.onResume(activity);
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    // Only the two codes are logged; the result Intent is passed on but left out of the entry.
    record(ON_ACTIVITY_RESULT, requestCode, resultCode);
    super.onActivityResult(activity, requestCode, resultCode, data);
  }

  @Override
  public void onNewIntent(Activity activity, Intent intent) {
    // String.valueOf turns a null Intent into "null" instead of throwing, so logging itself never
    // fails here.
    record(ON_NEW_INTENT, String.valueOf(intent));
    super.onNewIntent(activity, intent);
  }

  @Override
  public void loadAd(Activity activity, String triggerType) {
    record(LOAD_AD, triggerType);
    super.loadAd(activity, triggerType);
  }

  @Override
  public void showAd(Activity activity, AdParams adParams) {
    // Logs the AdParams as the game passed them, before showAd adds anything.
    record(SHOW_AD, adParams);
    super.showAd(activity, adParams);
  }

  @Override
  public void logEvent(Activity activity, String eventName, Map<String, String> customParams) {
    // customParams is logged as a JSON object nested in the array; a null map logs as null.
    record(LOG_EVENT, eventName, customParams);
    super.logEvent(activity, eventName, customParams);
  }
}
