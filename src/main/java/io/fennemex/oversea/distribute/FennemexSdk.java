/*
 * A singleton facade between the game and the plugin managers. At application startup,
 * onAppAttachBaseContext reads the config and loads the application listener plugins by class name
 * through reflection. onAppCreate, onAppConfigurationChanged and onAppTerminate then pass each
 * event to those listeners in config order. The game must set all eight required callbacks before
 * calling init(activity), which prepares resources, sends the init request and starts every plugin
 * manager. The callback getters return CallbackProxy wrappers, so each callback call is logged and
 * routed through InternalCallbacks before it reaches the game; most other public methods simply
 * delegate to one plugin manager singleton.
 */
package io.fennemex.oversea.distribute;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import io.fennemex.oversea.distribute.data.BaseTO;
import io.fennemex.oversea.distribute.data.ClientInternationalTO;
import io.fennemex.oversea.distribute.data.Constants;
import io.fennemex.oversea.distribute.data.FennemexConfig;
import io.fennemex.oversea.distribute.data.InitTO;
import io.fennemex.oversea.distribute.data.PlatformType;
import io.fennemex.oversea.distribute.plugin.ActivityLifecyclePluginManager;
import io.fennemex.oversea.distribute.plugin.AdPluginManager;
import io.fennemex.oversea.distribute.plugin.CustomServicePluginManager;
import io.fennemex.oversea.distribute.plugin.EventLoggerPluginManager;
import io.fennemex.oversea.distribute.plugin.ICustomerService;
import io.fennemex.oversea.distribute.plugin.PayPluginManager;
import io.fennemex.oversea.distribute.plugin.PluginFactory;
import io.fennemex.oversea.distribute.plugin.SdkPluginManager;
import io.fennemex.oversea.distribute.plugin.TestLogPluginManager;
import io.fennemex.oversea.distribute.plugin.UserPluginManager;
import io.fennemex.oversea.distribute.request.ApiEntity;
import io.fennemex.oversea.distribute.request.GsonRequest;
import io.fennemex.oversea.distribute.request.RequestManager;
import io.fennemex.oversea.distribute.request.UriHelper;
import io.fennemex.oversea.distribute.util.CrashHandler;
import io.fennemex.oversea.distribute.util.HostCheckTool;
import io.fennemex.oversea.distribute.util.LogUtil;
import io.fennemex.oversea.distribute.util.PrefUtil;
import io.fennemex.oversea.distribute.util.Resource;
import io.fennemex.oversea.distribute.util.StringResUtil;
import io.fennemex.oversea.distribute.util.Util;
import io.fennemex.oversea.distribute.util.permission.PermissionUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class FennemexSdk {
  public static final int VERSION_CODE = 1310;

  // 是否自动弹出提示窗口
  private boolean enableTipsDialog = true;

  /**
   * Null until onAppAttachBaseContext runs; onAppCreate assigns it again.
   */
  private Application application;

  /**
   * The game's callbacks are kept unwrapped here; code should read them through the getters, which
   * wrap them in CallbackProxy.
   */
  private InitCallback initCallback;

  private LoginCallback loginCallback;

  private LogoutCallback logoutCallback;

  private BindCallback bindCallback;

  private UnbindCallback unbindCallback;

  private ExitCallback exitCallback;

  private PayCallback payCallback;

  private SubmitRoleCallback submitRoleCallback;

  /**
   * Optional: checkCallbacks does not require it, and getAdCallback returns null while it is
   * unset.
   */
  @Nullable
  private AdCallback adCallback;

  /**
   * Filled from the config on each attach; listeners receive events in the order their entries
   * appear in the config.
   */
  private List<IApplicationListener> applicationListeners = new ArrayList<>();

  /**
   * Held weakly so the SDK does not keep the game activity alive; it is set at the start of init.
   */
  private WeakReference<Activity> gameActivity;

  /**
   * Kept here as well as in the manager so getGameOnNewMessageCallback can return the game's own,
   * unwrapped callback.
   */
  private ICustomerService.OnNewMessageCallback gameOnNewMessageCallback;

  /**
   * Protected so that Holder can create the FennemexSdkWrapper subclass.
   */
  protected FennemexSdk() {
  }

  /**
   * Holder is initialized only on first use, and class initialization guarantees a single instance
   * even when the first calls come from several threads.
   */
  public static FennemexSdk getInstance() {
    return Holder.INSTANCE;
  }

  public void onAppAttachBaseContext(Application application, Context context) {
    this.application = application;
    MultiDex.install(application);
    // Clearing first means a repeated attach rebuilds the list instead of adding duplicate
    // listeners.
    applicationListeners.clear();

    LogUtil.checkDebug(context);
    FennemexConfig config = PluginFactory.getInstance().getConfig(context);
    // With no valid config only an error is logged; the list stays empty, so the later application
    // events reach no listener.
    if (config == null) {
      Log.e("FennemexSdk", "fennemex_config.json is invalid!");
    } else {
      // If either the plugins section or its application list is missing, no listener is created.
      if (config.getPlugins() != null && config.getPlugins().getApplication() != null) {
        List<FennemexConfig.PluginItemConfig> plugins = config.getPlugins().getApplication();
        for (FennemexConfig.PluginItemConfig configItem : plugins) {
          IApplicationListener plugin = newApplicationInstance(application, configItem.getName());
          // Entries with an empty name, or whose class could not be loaded, come back as null and
          // are skipped without stopping the loop.
          if (plugin != null) {
            applicationListeners.add(plugin);
          }
        }
      }
    }

    // Listeners receive attach only after all of them have been built, each in list order.
    for (IApplicationListener listener : applicationListeners) {
      listener.onAppAttachBaseContext(application, context);
    }
  }

  /**
   * Loads a listener by name from a fixed package. For example, the name "Foo" resolves to
   * io.fennemex.oversea.distribute.plugin.impl.Foo, which needs an accessible no-argument
   * constructor. A missing class, a failed construction or a class that does not implement
   * IApplicationListener (the implicit cast fails inside the try) prints the stack trace and
   * returns null.
   */
  private IApplicationListener newApplicationInstance(Application application, String name) {
    if (TextUtils.isEmpty(name)) {
      return null;
    }

    final String fullClassName = "io.fennemex.oversea.distribute.plugin.impl." + name;

    try {
      Class<? extends IApplicationListener> clazz =
          (Class<? extends IApplicationListener>) Class.forName(fullClassName);
      return clazz.newInstance();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public void onAppCreate(Application application) {
    this.application = application;

    // If attach never ran, the list is empty and this loop does nothing.
    for (IApplicationListener listener : applicationListeners) {
      listener.onAppCreate(application);
    }
  }

  public void onAppConfigurationChanged(Application application, Configuration newConfig) {
    for (IApplicationListener listener : applicationListeners) {
      listener.onAppConfigurationChanged(application, newConfig);
    }
  }

  public void onAppTerminate(Application application) {
    for (IApplicationListener listener : applicationListeners) {
      listener.onAppTerminate(application);
    }
  }

  public void setLoginCallback(LoginCallback loginCallback) {
    this.loginCallback = loginCallback;
  }

  public void setLogoutCallback(LogoutCallback logoutCallback) {
    this.logoutCallback = logoutCallback;
  }

  public void setBindCallback(BindCallback bindCallback) {
    this.bindCallback = bindCallback;
  }

  public void setUnbindCallback(UnbindCallback unbindCallback) {
    this.unbindCallback = unbindCallback;
  }

  public void setExitCallback(ExitCallback exitCallback) {
    this.exitCallback = exitCallback;
  }

  public void setPayCallback(PayCallback payCallback) {
    this.payCallback = payCallback;
  }

  public void setInitCallback(InitCallback initCallback) {
    this.initCallback = initCallback;
  }

  public void setSubmitRoleCallback(SubmitRoleCallback submitRoleCallback) {
    this.submitRoleCallback = submitRoleCallback;
  }

  public void setAdCallback(AdCallback adCallback) {
    this.adCallback = adCallback;
    // The wrapped form goes to AdPluginManager; clearing the callback with null passes null
    // through, because getAdCallback returns null in that case.
    AdPluginManager.getInstance().setAdCallback(getAdCallback());
  }

  /**
   * Precondition: every callback checked in checkCallbacks is set, since that check runs before
   * any initialization work starts.
   */
  public void init(final Activity activity) {
    checkCallbacks();

    gameActivity = new WeakReference<>(activity);

    // The application context is used for the long-lived resource, string and request-queue setup,
    // so that setup is not tied to this activity. The request queue must exist before
    // doInitRequest sends anything.
    Resource.init(activity.getApplicationContext());
    StringResUtil.init(activity);
    RequestManager.initRequestQueue(activity.getApplicationContext());

    // checkPermissions calls the listener at once, so the rest of init runs inside this call; the
    // success and callAgain values are not read.
    checkPermissions(activity, new PermissionUtil.RequestPermissionListener() {
      @Override
      public void callback(boolean success, boolean callAgain) {
        UriHelper.init(activity);
        CrashHandler.init(activity);
        // Passing true allows one host check and one retry if the first request fails.
        doInitRequest(activity, true);
        // The channel plugins start right after the request is issued, without waiting for the
        // init response.
        initChannelSdk(activity);
      }
    });
  }

  /**
   * Requests no permission: it calls a non-null listener immediately with success true and
   * callAgain false, and it does not use the activity.
   */
  private void checkPermissions(final Activity activity, final PermissionUtil.RequestPermissionListener listener) {
    if (listener != null) {
      listener.callback(true, false);
    }
  }

  /**
   * Only these eight are required; adCallback and the new-message callback stay optional.
   */
  private void checkCallbacks() {
    Util.checkNotNull(initCallback, "initCallback not set");
    Util.checkNotNull(loginCallback, "loginCallback not set");
    Util.checkNotNull(logoutCallback, "logoutCallback not set");
    Util.checkNotNull(bindCallback, "bindCallback not set");
    Util.checkNotNull(unbindCallback, "unbindCallback not set");
    Util.checkNotNull(exitCallback, "exitCallback not set");
    Util.checkNotNull(payCallback, "payCallback not set");
    Util.checkNotNull(submitRoleCallback, "submitRoleCallback not set");
  }

  /**
   * Sends the init POST and reports the outcome through the wrapped init callback. Every failure
   * uses code 0. On a network error with checkHostOnError true, a host check runs: a null result
   * reports no_host_available, and otherwise the request is sent once more with false. A second
   * error therefore reports network_error, so at most two requests are made for each init.
   */
  private void doInitRequest(final Activity activity, final boolean checkHostOnError) {
    ApiEntity api = UriHelper.getInitApi(activity);
    // The anonymous TypeToken subclass captures the full generic type BaseTO<InitTO> so Gson can
    // parse the nested data.
    Type type = new TypeToken<BaseTO<InitTO>>() {
    }.getType();
    Response.Listener<BaseTO<InitTO>> listener = new Response.Listener<BaseTO<InitTO>>() {
      @Override
      public void onResponse(BaseTO<InitTO> response) {
        if (response == null) {
          getInitCallback().onInitFailure(0, StringResUtil.get("response_error"));
        } else if (!response.isSuccess()) {
          getInitCallback().onInitFailure(0, response.getMsg());
        } else {
          // StringResUtil is re-initialized with the string pairs sent by the server, after the
          // earlier resource-only setup in init.
          ClientInternationalTO internationalTO = new ClientInternationalTO();
          internationalTO.setPairs(response.getData().getClientInternational());
          StringResUtil.init(activity, internationalTO);

          // 保存notice列表
          PrefUtil.getInstance(activity).saveObject(Constants.PREF_NOTICE_LIST, response.getData().getNoticeList());
          // Both values are saved before onInitSuccess, so game code that reacts to success can
          // already read them.
          PrefUtil.getInstance(activity).saveInt(Constants.PREF_START_NEW_GAME_MODE, response.getData().getStartNewGameMode());
          getInitCallback().onInitSuccess();
        }
      }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (checkHostOnError) {
          LogUtil.e("init", "errorResponse, checkHost...");
          UriHelper.checkHost(activity, new HostCheckTool.CheckResultListener() {
            @Override
            public void onResult(HostCheckTool.CheckResult checkResult) {
              if (checkResult == null) {
                // The failure is posted to the main looper so onInitFailure runs on the main
                // thread for this path.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                  @Override
                  public void run() {
                    getInitCallback().onInitFailure(0, StringResUtil.get("no_host_available"));
                  }
                });
              } else {
                doInitRequest(activity, false);
              }
            }
          });
        } else {
          getInitCallback().onInitFailure(0, StringResUtil.get("network_error"));
        }
      }
    };
    GsonRequest<BaseTO<InitTO>> request =
        new GsonRequest<>(Request.Method.POST, api.url, listener, errorListener, api.params, type);
    RequestManager.startRequest(activity, request);
  }

  public boolean hasExitDialog(Activity activity) {
    return SdkPluginManager.getInstance().hasExitDialog(activity);
  }

  public void exit(final Activity activity) {
    SdkPluginManager.getInstance().exit(activity);
  }

  /**
   * Initializes each plugin manager in this fixed order, all with the same activity.
   */
  private void initChannelSdk(Activity activity) {
    TestLogPluginManager.getInstance().init(activity);
    SdkPluginManager.getInstance().init(activity);
    UserPluginManager.getInstance().init(activity);
    PayPluginManager.getInstance().init(activity);
    AdPluginManager.getInstance().init(activity);
    ActivityLifecyclePluginManager.getInstance().init(activity);
    EventLoggerPluginManager.getInstance().init(activity);
    CustomServicePluginManager.getInstance().init(activity);
  }

  public List<PlatformType> getAvailableLoginType(Context context) {
    return UserPluginManager.getInstance().getAvailableLoginType(context);
  }

  public List<PlatformType> getAvailableBindType(Context context) {
    return UserPluginManager.getInstance().getAvailableBindType(context);
  }

  public void enableTipsDialog(boolean enableTipsDlg) {
    this.enableTipsDialog = enableTipsDlg;
  }

  public boolean isEnableTipsDialog() {
    return enableTipsDialog;
  }

  public void login(Activity activity, int loginType) {
    UserPluginManager.getInstance().login(activity, loginType, false);
  }

  public void loginNewAccount(Activity activity, boolean isGameJustStart) {
    UserPluginManager.getInstance().loginNewAccount(activity, isGameJustStart);
  }

  public void showUserCenter(Activity activity, Map<String, String> customParams) {
    UserPluginManager.getInstance().showUserCenter(activity, customParams);
  }

  /**
   * The activity argument is not used; the answer comes only from supportUserCenter.
   */
  public boolean isUseCenterAvailable(Activity activity) {
    return UserPluginManager.getInstance().supportUserCenter();
  }

  public void logout(Activity activity) {
    UserPluginManager.getInstance().logout(activity);
  }

  public void pay(Activity activity, final PayParams payParams) {
    PayPluginManager.getInstance().pay(activity, payParams, null);
  }

  public void loadAd(Activity activity, String triggerType) {
    AdPluginManager.getInstance().loadAd(activity, triggerType);
  }

  public void showAd(Activity activity, final AdParams adParams) {
    AdPluginManager.getInstance().showAd(activity, adParams);
  }

  public void logEvent(Activity activity, String eventName, Map<String, String> customParams) {
    EventLoggerPluginManager.getInstance().logEvent(activity, eventName, customParams);
  }

  public void bind(Activity activity, int platform) {
    UserPluginManager.getInstance().bind(activity, platform);
  }

  public void unbind(Activity activity, int platform) {
    UserPluginManager.getInstance().unbind(activity, platform);
  }

  public void submitRoleInfo(Activity activity, RoleInfo roleInfo, int gameServerState) {
    UserPluginManager.getInstance().submitRoleInfo(activity, roleInfo, gameServerState);
  }

  public void initCustomerService(Activity activity, String gameLang, Map<String, String> roleInfo) {
    CustomServicePluginManager.getInstance().setGameLanguage(activity, gameLang);
    CustomServicePluginManager.getInstance().setRoleInfo(roleInfo);
  }

  public void showCustomerService(Activity activity, int showType, Map<String, String> roleInfo) {
    if (roleInfo != null) {
      // showType is written into the caller's own map as a string under dgcs_show_type. When
      // roleInfo is null, showType is dropped and null is passed on.
      roleInfo.put("dgcs_show_type", String.valueOf(showType));
    }
    CustomServicePluginManager.getInstance().setRoleInfo(roleInfo);
    CustomServicePluginManager.getInstance().show(activity, roleInfo);
  }

  public void setGameLanguage(Activity activity, String gameLang) {
    CustomServicePluginManager.getInstance().setGameLanguage(activity, gameLang);
  }

  public void setOnNewMessageCallback(ICustomerService.OnNewMessageCallback callback) {
    this.gameOnNewMessageCallback = callback;
    CustomServicePluginManager.getInstance().setOnNewMessageCallback(callback);
  }

  public void checkNewMessage(Activity activity) {
    CustomServicePluginManager.getInstance().checkNewMessage(activity);
  }

  public ICustomerService.OnNewMessageCallback getGameOnNewMessageCallback() {
    return gameOnNewMessageCallback;
  }

  /**
   * Precondition: the callback has been set, because wrap calls getClass on it. CallbackProxy
   * caches one proxy per callback, so repeated calls return the same proxy while it is still
   * referenced.
   */
  public InitCallback getInitCallback() {
    return CallbackProxy.wrap(initCallback);
  }

  public LoginCallback getLoginCallback() {
    return CallbackProxy.wrap(loginCallback);
  }

  public LogoutCallback getLogoutCallback() {
    return CallbackProxy.wrap(logoutCallback);
  }

  public BindCallback getBindCallback() {
    return CallbackProxy.wrap(bindCallback);
  }

  public UnbindCallback getUnbindCallback() {
    return CallbackProxy.wrap(unbindCallback);
  }

  public ExitCallback getExitCallback() {
    return CallbackProxy.wrap(exitCallback);
  }

  public PayCallback getPayCallback() {
    return CallbackProxy.wrap(payCallback);
  }

  public SubmitRoleCallback getSubmitRoleCallback() {
    return CallbackProxy.wrap(submitRoleCallback);
  }

  public
  @Nullable
  AdCallback getAdCallback() {
    // Checked for null here because the ad callback is optional.
    return adCallback == null ? null : CallbackProxy.wrap(adCallback);
  }

  public Application getApplication() {
    return application;
  }

  public Activity getGameActivity() {
    // Null before init or once the activity has been garbage-collected.
    return gameActivity == null ? null : gameActivity.get();
  }

  /**
   * The activity lifecycle methods below pass straight to ActivityLifecyclePluginManager with no
   * extra work.
   */
  public void onCreate(Activity activity) {
    ActivityLifecyclePluginManager.getInstance().onCreate(activity);
  }

  public void onResume(Activity activity) {
    ActivityLifecyclePluginManager.getInstance().onResume(activity);
  }

  public void onPause(Activity activity) {
    ActivityLifecyclePluginManager.getInstance().onPause(activity);
  }

  public void onStop(Activity activity) {
    ActivityLifecyclePluginManager.getInstance().onStop(activity);
  }

  public void onStart(Activity activity) {
    ActivityLifecyclePluginManager.getInstance().onStart(activity);
  }

  public void onDestroy(Activity activity) {
    ActivityLifecyclePluginManager.getInstance().onDestroy(activity);
  }

  public void onNewIntent(Activity activity, Intent intent) {
    ActivityLifecyclePluginManager.getInstance().onNewIntent(activity, intent);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    ActivityLifecyclePluginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
  }

  public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    ActivityLifecyclePluginManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
  }

  public void setInterstitialAdCallback(InterstitialAdCallback adCallback) {
    // The interstitial and banner callbacks are handed over unwrapped, unlike adCallback, so their
    // calls are not logged through CallbackProxy.
    AdPluginManager.getInstance().setInterstitialAdCallback(adCallback);
  }

  public void loadInterstitialAd(Activity activity, String googleAdUnit, AdUiConfig adUiConfig) {
    AdPluginManager.getInstance().loadInterstitialAd(activity, googleAdUnit, adUiConfig);
  }

  public void showInterstitialAd(Activity activity, AdParams adParams) {
    AdPluginManager.getInstance().showInterstitialAd(activity, adParams);
  }

  public void setBannerAdCallback(BannerAdCallback adCallback) {
    AdPluginManager.getInstance().setBannerAdCallback(adCallback);
  }

  public void loadBannerAd(Activity activity, String googleAdUnit, AdUiConfig adUiConfig) {
    AdPluginManager.getInstance().loadBannerAd(activity, googleAdUnit, adUiConfig);
  }

  public void showBannerAd(Activity activity, AdParams adParams) {
    AdPluginManager.getInstance().showBannerAd(activity, adParams);
  }

  /**
   * The instance is created the first time getInstance is called, and it is a FennemexSdkWrapper.
   */
  private static class Holder {
    private static FennemexSdk INSTANCE = new FennemexSdkWrapper();
  }
}
