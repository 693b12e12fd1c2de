/*
 * Connects a Unity activity to two services: a BridgeManager login, whose account id goes to
 * Unity, and the FennemexSdk singleton for SDK login, reward, interstitial and banner ads, and
 * event logging. onCreate starts the bridge login, forwards its own creation to the SDK, then
 * InitDgameSDK registers every SDK callback before calling init. A successful init starts the SDK
 * login, and each successful login starts loading all three ad kinds. Load callbacks store an
 * AdParams per ad kind, the Unity-called AndroidCall_* methods show a stored ad or start a load,
 * and close or complete callbacks clear the reward and interstitial params and load the next ad.
 * Results go back through UnityCall to the object named by mCallbackObjName, and the lifecycle
 * methods forward their events to the SDK.
 */
package com.elletia.booman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvelix.three.callback.BridgeCallback;
import com.obvelix.three.manager.BridgeManager;
import com.obvelix.three.net.bean.NetResultBean;
import com.obvelix.three.utils.GsonUtil;

import io.fennemex.oversea.distribute.AdCallback;
import io.fennemex.oversea.distribute.AdParams;
import io.fennemex.oversea.distribute.AdUiConfig;
import io.fennemex.oversea.distribute.BannerAdCallback;
import io.fennemex.oversea.distribute.BindCallback;
import io.fennemex.oversea.distribute.FennemexSdk;
import io.fennemex.oversea.distribute.FennemexUser;
import io.fennemex.oversea.distribute.ExitCallback;
import io.fennemex.oversea.distribute.InitCallback;
import io.fennemex.oversea.distribute.InterstitialAdCallback;
import io.fennemex.oversea.distribute.LoginCallback;
import io.fennemex.oversea.distribute.LogoutCallback;
import io.fennemex.oversea.distribute.PayCallback;
import io.fennemex.oversea.distribute.SubmitRoleCallback;
import io.fennemex.oversea.distribute.UnbindCallback;
import io.fennemex.oversea.distribute.data.StatusCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Unity activity that connects the Fennemex SDK login, ads and events, and the bridge manager, to
 * Unity through UnityCall.
 */
public class DgameSdkMainActivity extends MainActivity implements BridgeCallback {

    private final String LOG_TAG = "MworldSdkMainActivity";
    /**
     * Set in onCreate and not cleared in onDestroy; SDK callbacks and posted runnables pass it to
     * the SDK as the Activity, so it must be set before InitDgameSDK runs.
     */
    public static DgameSdkMainActivity Instance = null;

    // Open AD Creative Unit ID
    private static final String REWARD_AD_ID = "com.elletia.booman.adunitid.10"; // Reward
    /**
     * The three ad unit ids are passed only to the matching load call; the show calls use the unit
     * id the SDK returned in its load callback.
     */
    private static final String INTERSTITIAL_AD_ID = "com.elletia.booman.adunitid.21"; // Interstitial
    private static final String BANNER_AD_ID = "com.elletia.booman.adunitid.22"; // Banner

    // Reward AD Params
    private AdParams rewardAdParam = null;
    // Banner AD Params
    private AdParams bannerAdParam = null;
    // Interstitial AD Params
    private AdParams interAdParam = null;

    // Reward ad load in progress
    private boolean isRewardAdLoading = false;
    // Banner ad load in progress
    private boolean isBannerAdLoading = false;
    // Interstitial ad load in progress
    private boolean isInterAdLoading = false;

    /**
     * Set once the banner has been handed to showBannerAd; a new login clears it.
     */
    private boolean isBannerAdLoaded = false;
    /**
     * Stays null until the first SDK login succeeds, and is rebuilt on each later login;
     * LoadBannerAd passes whatever it holds at that moment to loadBannerAd.
     */
    private AdUiConfig bannerAdUiConfig = null;

    /**
     * Created once by createBannerContainer and then reused. Its visibility is the banner's shown
     * or hidden state, which AndroidCall_DoShowBannerAd and AndroidCall_DoHideBannerAd toggle.
     */
    private ViewGroup bannerContainer;

    /**
     * Created in onCreate with this activity as its callback, and destroyed in onDestroy.
     */
    private BridgeManager manager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate runs first. Instance is then set before InitDgameSDK, because the
        // init-success callback passes Instance to the SDK login.
        Log.d(LOG_TAG, "MainActivity onCreate");
        super.onCreate(savedInstanceState);
        Instance = this;

        // Adds an empty vertical LinearLayout over the content, full width and as tall as its
        // contents, pinned to the bottom.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        addContentView(layout,lp);

        // The product code comes from the string resource product_code; the login result arrives
        // asynchronously in bridgeResult.
        manager = new BridgeManager(this, this.getResources().getString(R.string.product_code));
        // callback result
        manager.setCallback(this);
        manager.login();

        // The SDK gets its onCreate before InitDgameSDK registers callbacks and calls init at the
        // end of that method.
        FennemexSdk.getInstance().onCreate(this);
        InitDgameSDK();

    }

    // Passes the account id to Unity when the result type is 6
    @Override
    public void bridgeResult(String json) {

        // Each parsed result is forwarded to Unity's login callback. Only type 6 fills in the
        // account; any other type sends an empty string. For example, a type 6 result with account
        // "abc" sends "abc", and a type 3 result sends "".
        NetResultBean bean = GsonUtil.getInstance().jsonToBean(json,NetResultBean.class);
        String account = "";
        switch (bean.getType()){
            case 6:
                account=bean.getAccount();
                break;
        }

        UnityCall(mCallbackObjName,UNITY_LOGIN_CALLBACK,account);
    }

    // Initial the callback name, which is the scenes name in U3D:
    //      AppStart
    @Override
    public void AndroidCall_DoInit(String init)
    {
        // The init argument is ignored. From this call on, every UnityCall that uses
        // mCallbackObjName targets the Unity object "AppStart".
        mCallbackObjName = "AppStart";
    }

    // Call FennemexSDK to initial
    private void InitDgameSDK() {
        // All callbacks are registered before the init call at the end of this method, so that
        // init and later results find their handlers in place.
        FennemexSdk.getInstance().setInitCallback(new InitCallback() {
            @Override
            public void onInitSuccess() {
                toast("\u521d\u59cb\u5316\u6210\u529f");
                // The SDK login starts automatically once init succeeds; no other place in this
                // class starts it.
                FennemexSdk.getInstance().login(Instance, -1);
            }

            @Override
            public void onInitFailure(int errCode, String errMsg) {
                // Prints the stack of a freshly created Throwable, which shows where this callback
                // was invoked from; init is not retried here.
                Throwable t = new Throwable();
                System.out.println("dev--initFail???");
                t.printStackTrace();
                toast(errMsg);
            }
        });

        FennemexSdk.getInstance().setLoginCallback(new LoginCallback() {
            @Override
            public void onLoginSuccess(FennemexUser fennemexUser) {
                toast("\u767b\u5f55\u6210\u529f:" + fennemexUser.getUserId());

                // Both loads are guarded by their loading flag and stored params, so a repeated
                // login does not start a second load while one is pending or already held.
                LoadInterstitialAd();
                LoadRewardAd();

                // Show banner layout
                bannerAdUiConfig = new AdUiConfig();
                // Builds a 320 by 50 dp container and hides it. The banner becomes visible only
                // when Unity calls AndroidCall_DoShowBannerAd after the banner has loaded.
                bannerAdUiConfig.setContainer(DgameSdkMainActivity.this.createBannerContainer(Instance, 320, 50));
                bannerAdUiConfig.setWidth(320);
                bannerAdUiConfig.setHeight(50);
                bannerAdUiConfig.getContainer().setVisibility(View.INVISIBLE);

                // createBannerContainer emptied the container, so an earlier login's banner is
                // dropped and a new one is loaded and shown.
                bannerAdParam = null;
                isBannerAdLoaded = false;
                LoadBannerAd();
            }

            @Override
            public void onLoginFailure(int errCode, String errMsg) {
                toast("\u767b\u5f55\u5931\u8d25:" + errMsg);
                if(!FennemexSdk.getInstance().isEnableTipsDialog() && errCode != StatusCode.REGISTER_FORBID){
                }
            }

            @Override
            public void onLoginCancel() {
                toast("\u53d6\u6d88\u767b\u5f55");
            }
        });

        FennemexSdk.getInstance().setPayCallback(new PayCallback() {
            @Override
            public void onPaySuccess(String orderId) {
                Log.d("demo", "pay success: " + orderId);
                toast("\u652f\u4ed8\u6210\u529f:" + orderId);
            }

            @Override
            public void onPayFailure(int errCode, String errMsg) {
                toast("\u652f\u4ed8\u5931\u8d25:" + errMsg);
                FennemexSdk.getInstance().isEnableTipsDialog();

            }

            @Override
            public void onPayCancel() {
                toast("\u652f\u4ed8\u53d6\u6d88");
            }
        });

        FennemexSdk.getInstance().setLogoutCallback(new LogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                // 注销成功
                toast("\u6ce8\u9500\u6210\u529f");
            }

            @Override
            public void onLogoutFailure(int errCode, String errMsg) {
                toast("\u6ce8\u9500\u5931\u8d25:" + errMsg);
            }

            @Override
            public void onLogoutCancel() {
                toast("\u53d6\u6d88\u6ce8\u9500");
            }
        });

        FennemexSdk.getInstance().setBindCallback(new BindCallback() {
            @Override
            public void onBindSuccess(int platform, FennemexUser fennemexUser) {
                toast("\u7ed1\u5b9a\u6210\u529f:");
            }

            @Override
            public void onBindFailure(int platform, int errCode,  String errMsg) {
                toast("\u7ed1\u5b9a\u5931\u8d25:");
            }

            @Override
            public void onBindCancel(int platform) {
                toast("\u7ed1\u5b9a\u53d6\u6d88:");
            }
        });

        FennemexSdk.getInstance().setUnbindCallback(new UnbindCallback() {
            @Override
            public void onUnbindSuccess(int platform, FennemexUser fennemexUser) {
                toast("\u89e3\u7ed1\u6210\u529f:");
            }

            @Override
            public void onUnbindFailure(int platform, int errCode, String errMsg) {
                toast("\u89e3\u7ed1\u5931\u8d25:, " + errMsg);
            }

            @Override
            public void onUnbindCancel(int platform) {
                toast("\u53d6\u6d88\u89e3\u7ed1:");
            }
        });

        FennemexSdk.getInstance().setExitCallback(new ExitCallback() {
            @Override
            public void onExitSuccess() {
                toast("sdk\u9000\u51fa\u6210\u529f");
                // sdk退出成功后，关闭游戏
                finish();
                System.exit(0);
            }

            @Override
            public void onExitCancel() {
                // 取消退出游戏
                toast("\u53d6\u6d88\u9000\u51fa");
            }

            @Override
            public void onExitFailure(int errCode, String errMsg) {
            }
        });

        FennemexSdk.getInstance().setSubmitRoleCallback(new SubmitRoleCallback() {
            @Override
            public void onSubmitSuccess() {
                // 上报角色信息成功
                toast("\u4e0a\u62a5\u89d2\u8272\u4fe1\u606f\u6210\u529f");
            }

            @Override
            public void onSubmitFailure(int errCode, String errMsg) {
                // 上报角色信息失败
                toast("\u4e0a\u62a5\u89d2\u8272\u4fe1\u606f\u5931\u8d25:" + errMsg);
            }
        });


        FennemexSdk.getInstance().setAdCallback(new AdCallback() {
            @Override
            public void onAdLoadResult(int code, String errMsg, String adUnitId, String fxOrderId) {
                // Handles the reward ad. The loading flag is cleared on success and on failure, so
                // LoadRewardAd can start again. After a failure rewardAdParam stays null, so the
                // next show request reloads.
                isRewardAdLoading = false;
                if(code != StatusCode.SUCCESS){
                    toast("\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25:" + code + ", " + errMsg + ", " + adUnitId);
                } else {
                    toast("\u5e7f\u544a\u52a0\u8f7d\u6210\u529f:" + adUnitId + ", " + fxOrderId);
                    rewardAdParam = new AdParams();
                    rewardAdParam.setAdUnitId(adUnitId);
                    rewardAdParam.setFxOrderId(fxOrderId);

                    // One millisecond timestamp string serves as both the cp order id and the ext
                    // value. Role and server values are fixed.
                    String orderId = String.valueOf(System.currentTimeMillis());
                    rewardAdParam.setCpOrderId(orderId);
                    rewardAdParam.setExt(orderId);
                    rewardAdParam.setRoleId("1");
                    rewardAdParam.setRoleName("BoomanRoleName");
                    rewardAdParam.setServerId("1");
                    rewardAdParam.setServerName("BoomanServer");
                }
            }

            @Override
            public void onAdShowCompleted(int code, String errMsg, String adUnitId, String fxOrderId) {
                // Unity gets "0" for a completed view or "1" for an error or early close, and in
                // both cases a following "2". A success therefore delivers "0" and then "2" on the
                // same callback.
                if(code == StatusCode.SUCCESS){
                    toast("\u5e7f\u544a\u663e\u793a\u5b8c\u6210\uff0c\u8bf7\u7b49\u5f85\u53d1\u653e\u5956\u52b1");
                    // 成功观看广告
                    UnityCall(mCallbackObjName,UNITY_REWARDAD_CALLBACK,"0");
                } else {
                    // 广告显示错误或提前关闭，不能获得奖励
                    toast(errMsg + "\u5e7f\u544a\u663e\u793a\u9519\u8bef\u6216\u63d0\u524d\u5173\u95ed\uff0c\u4e0d\u80fd\u83b7\u53d6\u5956\u52b1");
                    UnityCall(mCallbackObjName,UNITY_REWARDAD_CALLBACK,"1");
                }

                UnityCall(mCallbackObjName,UNITY_REWARDAD_CALLBACK,"2");

                // reload the next ad
                rewardAdParam = null;
                // rewardAdParam was just cleared, so LoadRewardAd starts a new load unless one is
                // already in flight; in that case it sends Unity another "1".
                LoadRewardAd();
            }
        });


        // 插屏广告回调
        FennemexSdk.getInstance().setInterstitialAdCallback(new InterstitialAdCallback() {

            @Override
            public void onInterAdLoadResult(int code, String errMsg, String adUnitId, String fxOrderId) {
                // Follows the same pattern as the reward load result, but nothing is sent to Unity
                // on load; a failure leaves interAdParam null, so the next show request reloads.
                isInterAdLoading = false;
                if(code != StatusCode.SUCCESS){
                    toast("\u63d2\u5c4f\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25:" + code + ", " + errMsg + ", " + adUnitId);
                } else {
                    toast("\u63d2\u5c4f\u5e7f\u544a\u52a0\u8f7d\u6210\u529f:" + adUnitId + ", " + fxOrderId);
                    interAdParam = new AdParams();
                    interAdParam.setAdUnitId(adUnitId);
                    interAdParam.setFxOrderId(fxOrderId);
                    String orderId = String.valueOf(System.currentTimeMillis());
                    interAdParam.setCpOrderId(orderId);
                    interAdParam.setExt(orderId);
                    interAdParam.setRoleId("1");
                    interAdParam.setRoleName("BoomanRoleName");
                    interAdParam.setServerId("1");
                    interAdParam.setServerName("BoomanServer");
                }
            }

            @Override
            public void onInterAdShow(String adUnitId, String fxOrderId) {

            }

            @Override
            public void onInterAdClosed(int code, String errMsg, String adUnitId, String fxOrderId) {
                if(code == StatusCode.SUCCESS){
                    toast("\u63d2\u5c4f\u5e7f\u544a\u5173\u95ed:" + adUnitId + ", " + errMsg);
                } else {
                    toast(fxOrderId + "\u63d2\u5c4f\u5e7f\u544a\u663e\u793a\u9519\u8bef:" + adUnitId + ", " + errMsg);
                }

                // "4" goes to Unity on the reward callback name whether the close reported success
                // or an error.
                UnityCall(mCallbackObjName,UNITY_REWARDAD_CALLBACK,"4");

                // reload the next ad
                interAdParam = null;
                LoadInterstitialAd();
            }
        });


        // Banner广告回调
        FennemexSdk.getInstance().setBannerAdCallback(new BannerAdCallback() {

            @Override
            public void onBannerAdLoadResult(int code, String errMsg, String adUnitId, String fxOrderId) {
                // Clearing the loading flag first lets a later LoadBannerAd retry after a failure.
                // On success the banner is shown at once only if the container is already visible.
                isBannerAdLoading = false;
                if(code != StatusCode.SUCCESS){
                    toast("Banner\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25:" + code + ", " + errMsg + ", " + adUnitId);
                } else {
                    toast("Banner\u5e7f\u544a\u52a0\u8f7d\u6210\u529f:" + adUnitId + ", " + fxOrderId);
                    bannerAdParam = new AdParams();
                    bannerAdParam.setAdUnitId(adUnitId);
                    bannerAdParam.setFxOrderId(fxOrderId);
                    String orderId = String.valueOf(System.currentTimeMillis());
                    bannerAdParam.setCpOrderId(orderId);
                    bannerAdParam.setExt(orderId);
                    bannerAdParam.setRoleId("1");
                    bannerAdParam.setRoleName("BoomanRoleName");
                    bannerAdParam.setServerId("1");
                    bannerAdParam.setServerName("BoomanServer");

                    if(bannerContainer!=null && bannerContainer.getVisibility()== View.VISIBLE) {
                        AndroidCall_DoShowBannerAd("");
                    }
                }
            }

            @Override
            public void onBannerAdShow(String adUnitId, String fxOrderId) {

            }

            @Override
            public void onBannerAdClosed(int code, String errMsg, String adUnitId, String fxOrderId) {
                if(code == StatusCode.SUCCESS){
                    toast("Banner\u5e7f\u544a\u5173\u95ed:" + adUnitId + ", " + errMsg);
                } else {
                    toast(fxOrderId + "Banner\u5e7f\u544a\u663e\u793a\u9519\u8bef:" + adUnitId + ", " + errMsg);
                }
            }
        });

        FennemexSdk.getInstance().init(this);
    }

    // Load Reward Ad
    private void LoadRewardAd(){
        // Starts a load only when none is in flight and no loaded ad is held. Otherwise it reports
        // "1" to Unity. For example, a second show request that arrives while the first load is
        // pending sends Unity "1".
        if(!isRewardAdLoading && rewardAdParam == null){
            isRewardAdLoading = true;
            FennemexSdk.getInstance().loadAd(this, REWARD_AD_ID);
        } else{
            UnityCall(mCallbackObjName,UNITY_REWARDAD_CALLBACK,"1");
        }
    }

    // Load Banner Ad
    private void LoadBannerAd(){
        // bannerAdParam is cleared only on a new login, so until then, once a banner has loaded,
        // later calls to this method do nothing.
        if( !isBannerAdLoading && bannerAdParam == null){
            isBannerAdLoading = true;
            // Before the first login bannerAdUiConfig is still null, and that null is what gets
            // passed here.
            FennemexSdk.getInstance().loadBannerAd(this, BANNER_AD_ID, bannerAdUiConfig);
        }
    }

    // Load Interstitial Ad
    private void LoadInterstitialAd(){
        // Unlike LoadRewardAd, this tells Unity nothing when it skips the load; it passes no UI
        // config.
        if( !isInterAdLoading && interAdParam == null){
            isInterAdLoading = true;
            FennemexSdk.getInstance().loadInterstitialAd(this, INTERSTITIAL_AD_ID, null);
        }
    }

    private static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width is in physical pixels; createBannerContainer compares it with the banner width
        // converted from dp.
        return dm.widthPixels;
    }

    private static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 50 dp at density 2.625 gives 131.25, plus 0.5 is 131.75, truncated to 131.
        return (int) (dpValue * scale + 0.5f);
    }

    // 检查bannerContainer 得初始化情况
    private ViewGroup createBannerContainer(Activity activity, int bannerWidth, int bannerHeight) {

        // Uses the content view when it is a FrameLayout, otherwise the decor view. If neither is
        // a FrameLayout, nothing is created and the current bannerContainer, possibly null, is
        // returned.
        View parent = activity.findViewById(android.R.id.content);
        if (!(parent instanceof FrameLayout)) {
            parent = activity.getWindow().getDecorView();
        }

        if (parent instanceof FrameLayout) {
            if (bannerContainer == null) {
                bannerContainer = new FrameLayout(activity);
                // The width is capped at the screen width. For example, 320 dp at density 3 is 960
                // px, so on a 720 px wide screen the container is 720 px wide.
                int width = Math.min(getScreenWidth(activity), dip2px(activity, bannerWidth));
                FrameLayout.LayoutParams richViewParams = new FrameLayout.LayoutParams(width, dip2px(activity, bannerHeight));
                richViewParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
                ((FrameLayout) parent).addView(bannerContainer, richViewParams);
            } else {
                // A reused container gets its size recomputed, loses its previous children, and is
                // added to the parent again only if it has been detached.
                ViewGroup.LayoutParams richViewParams = bannerContainer.getLayoutParams();
                richViewParams.width =  Math.min(getScreenWidth(activity), dip2px(activity, bannerWidth));
                richViewParams.height = dip2px(activity, bannerHeight);

                bannerContainer.removeAllViews();
                if (bannerContainer.getParent() == null) {
                    ((FrameLayout) parent).addView(bannerContainer, richViewParams);
                }
                bannerContainer.requestLayout();
            }
        }
        return bannerContainer;
    }

    @Override
    public void AndroidCall_DoTrackFinishTutorial(String cfg)
    {
        // The cfg argument is ignored; the event name and both parameters are fixed.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("dg_content", "Finish Tutorial!");
        paramsMap.put("dg_content_id", "1");
        FennemexSdk.getInstance().logEvent(this, "dg_tutorial_complete", paramsMap);
    }


    // Show Banner Ad
    @Override
    public void AndroidCall_DoShowBannerAd(String cfg)
    {
        // The work is posted to the UI thread because it changes bannerContainer, and Android
        // views may only be touched from that thread.
        Log.d(LOG_TAG, "AndroidCall_DoShowBannerAd");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no banner loaded, only a load is started and the container's visibility is
                // left as it was, so Unity has to ask again once the banner has loaded.
                if(bannerAdParam == null){
                    LoadBannerAd();
                }else{
                    // showBannerAd is called at most once per loaded banner, as isBannerAdLoaded
                    // is reset only on a new login. Later calls only change the container's
                    // visibility.
                    if(!isBannerAdLoaded) {
                        isBannerAdLoaded = true;
                        FennemexSdk.getInstance().showBannerAd(Instance, bannerAdParam);
                    }
                    if(bannerContainer!=null)
                        bannerContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // Change to Invisible
    @Override
    public void AndroidCall_DoHideBannerAd(String cfg)
    {
        Log.d(LOG_TAG, "AndroidCall_DoHideBannerAd");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The banner is only made invisible, not removed or destroyed, so a later show
                // call just makes the container visible again without reloading.
                if(bannerContainer!=null){
                    bannerContainer.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    // Show Reward Ad
    @Override
    public void AndroidCall_DoShowRewardAd(String cfg)
    {
        Log.d(LOG_TAG, "AndroidCall_DoShowRewardAd");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no reward ad held, this only loads, and may send "1" if a load is already
                // running; the load callback does not show the ad, so Unity must request it again.
                if(rewardAdParam == null){
                    LoadRewardAd();
                } else {
                    // rewardAdParam is not cleared here but in onAdShowCompleted, so a repeated
                    // show before completion passes the same params again.
                    FennemexSdk.getInstance().showAd(Instance, rewardAdParam);
                }
            }
        });
    }

    // Show Interstitial Ad
    @Override
    public void AndroidCall_DoShowInterstitialAd(String cfg)
    {
        Log.d(LOG_TAG, "AndroidCall_DoShowInterstitialAd");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as the reward ad; interAdParam is cleared only in onInterAdClosed,
                // which also starts the next load.
                if(interAdParam == null){
                    LoadInterstitialAd();
                } else {
                    FennemexSdk.getInstance().showInterstitialAd(Instance, interAdParam);
                }
            }
        });
    }

    @Override
    protected void onPause(){
        Log.d(LOG_TAG, "MainActivity onPause");
        // The SDK receives pause, start, resume and stop before the superclass handles them.
        FennemexSdk.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStart(){
        Log.d(LOG_TAG, "MainActivity onStart");
        FennemexSdk.getInstance().onStart(this);
        super.onStart();
    }

    @Override
    protected void onResume(){
        Log.d(LOG_TAG, "MainActivity onResume");
        FennemexSdk.getInstance().onResume(this);
        super.onResume();
        // Each resume, including the first after onCreate, sends "0" to the fixed Unity object
        // "AppStart" rather than to mCallbackObjName.
        UnityCall("AppStart","UnityCall_EnterForegroundCallback","0");
    }

    @Override
    protected void onRestart(){
        Log.d(LOG_TAG, "MainActivity onRestart");
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        Log.d(LOG_TAG, "MainActivity onBackPressed");
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(LOG_TAG, "MainActivity onResume");

        FennemexSdk.getInstance().onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop(){
        Log.d(LOG_TAG, "MainActivity onStop");
        FennemexSdk.getInstance().onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        Log.d(LOG_TAG, "MainActivity onDestroy");
        FennemexSdk.getInstance().onDestroy(this);
        // The SDK is told about destruction first, then the bridge manager created in onCreate is
        // released, and only then does the superclass run.
        manager.destroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(LOG_TAG, "MainActivity onRequestPermissionsResult");
        FennemexSdk.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // Permission results reach the SDK before the superclass sees them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "MainActivity onActivityResult("+requestCode+","+resultCode+","+data+")");
        // Activity results are forwarded to the SDK with all three arguments unchanged before the
        // superclass receives them.
        FennemexSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(LOG_TAG, "MainActivity onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(LOG_TAG, "MainActivity onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key this returns false without calling super.onKeyDown, so the superclass's
        // handling of that key is skipped; every other key goes to super.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Messages are not shown
    private void toast(String text){
    }

}
