/*
 * Serves as the Unity game's Android activity: it keeps the screen on in fullscreen, tracks the
 * battery through a broadcast receiver, and exposes public AndroidCall_ methods that Unity calls
 * by name, while UnityCall sends messages the other way. The receiver writes the battery fields,
 * and AndroidCall_DoGetBatteryLevel reads them. The receiver is registered in onCreate and
 * unregistered once, by whichever of KillApp or onDestroy runs first; a null mBatteryReceiver
 * marks it as already gone.
 */
package com.elletia.booman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity
{
    private final String LOG_TAG = "UnityPlugin_Main";
    /**
     * Both start at 0, so before the first battery broadcast the percentage is 0f / 0 = NaN, which
     * the int cast turns into 0.
     */
    private int mBatteryLevel = 0;
    private int mBatteryScale = 0;
    private BroadcastReceiver mBatteryReceiver;

    protected String mCallbackObjName = "AppStart";

    // 保存用于回调的 Unity 对象名称
    public void AndroidCall_DoInit(String inCallbackObjName)
    {
        mCallbackObjName = inCallbackObjName;
    }

    public void AndroidCall_DoKillApp(String incallbackObjName)
    {
        KillApp();
    }

    public void AndroidCall_DoRestartApp()
    {
        RestartApp();
    }

    public String AndroidCall_DoGetServerIp()
    {
        return "";
    }

    public String AndroidCall_DoGetAppVersion()
    {
        return "";
    }

    // 返回电量百分比
    public String AndroidCall_DoGetBatteryLevel()
    {
        // Divides in float, then truncates: level 57 on scale 100 gives 0.57 * 100, sent as "57";
        // level 199 on scale 200 gives about 99.5, sent as "99".
        return String.valueOf((int)(((float)mBatteryLevel / mBatteryScale) * 100));
    }

    // 在 UI 线程向 Unity 对象发送消息
    public void UnityCall(final String callbackObjectName, final String callbackMethodName, final String callbackMsg)
    {
        // The Runnable runs at once if already on the UI thread and is posted there otherwise, so
        // UnityCall may be called from any thread.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Log.e(LOG_TAG, "UnityCall " + callbackObjectName + "," + callbackMethodName + "," + callbackMsg);
                UnityPlayer.UnitySendMessage(callbackObjectName, callbackMethodName, callbackMsg);
            }
        });

    }

    //参数之间用此字符串连接
    private final static String PARAM_SEPARATOR = "&_&";

    protected final static String UNITY_INIT_CALLBACK = "UnityCall_InitCallback";
    protected final static String UNITY_LOGIN_CALLBACK = "UnityCall_LoginCallback";
    protected final static String UNITY_PAY_CALLBACK = "UnityCall_PayCallback";
    protected final static String UNITY_LOGOUT_CALLBACK = "UnityCall_LogoutCallback";
    protected final static String UNITY_EXIT_CALLBACK = "UnityCall_ExitCallback";
    protected final static String UNITY_REWARDAD_CALLBACK = "UnityCall_RewardAdCallback";
    protected final static String UNITY_GET_IAPKEY = "UnityCall_GetIAPKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "UnityPlugin_Main onCreate");

        super.onCreate(savedInstanceState);

        // Passing the flag as its own mask sets only that bit and leaves the window's other flags
        // as they are, so the screen stays on and the status bar stays hidden while this activity
        // is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RegisterBatteryReceiver();
    }

    private void RegisterBatteryReceiver()
    {
        mBatteryReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent batteryStatus)
            {
                if (Intent.ACTION_BATTERY_CHANGED.equals(batteryStatus.getAction()))
                {
                    // A missing extra reads as 100, so an intent without either value gives 100 /
                    // 100, reported as "100".
                    mBatteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                    mBatteryScale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                }
            }
        };
        // The battery broadcast is sticky, so the receiver gets the current status right after
        // registering instead of waiting for the next change.
        registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    protected void KillApp()
    {
        // The receiver must still be registered, or unregisterReceiver throws. It is cleared so
        // that onDestroy does not unregister it again.
        unregisterReceiver(mBatteryReceiver);
        mBatteryReceiver = null;

        finish();

        // killProcess ends this process without waiting for finish to complete, so onDestroy may
        // never run; that is why the receiver is unregistered above rather than left to onDestroy.
        android.os.Process.killProcess(android.os.Process.myPid());

        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        // A destroy other than KillApp's unregisters the receiver here.
        if (mBatteryReceiver != null) {
            unregisterReceiver(mBatteryReceiver);
            mBatteryReceiver = null;
        }
        super.onDestroy();
    }

    protected void RestartApp()
    {
        // Builds the launcher intent for this app's own package, and FLAG_ACTIVITY_CLEAR_TOP
        // clears activities above an existing instance; the start request reaches the system
        // before the process is killed.
        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    //格式化参数
    protected String FormatParams(String[] params)
    {
        // Puts PARAM_SEPARATOR only between values: {"a","b","c"} gives "a&_&b&_&c", a single
        // value comes back as is, an empty array gives "", and a null element is appended as
        // "null".
        String msgContent = "";
        for (int i = 0; i < params.length; ++i)
        {
            msgContent += params[i];

            if (i <(params.length- 1))
            {
                msgContent += PARAM_SEPARATOR;
            }
        }

        return msgContent;
    }

    //参数解析
    protected String[] ParseParams(String msgParams)
    {
        // An empty message yields null, not an empty array, so callers must check for null before
        // indexing.
        if (msgParams.isEmpty())
        {
            return null;
        }

        // split takes a regular expression, but this separator has no special characters, so it
        // matches literally; "a&_&b" gives {"a","b"}, and trailing empty parts are dropped, so
        // "a&_&" gives {"a"}.
        return msgParams.split(PARAM_SEPARATOR);
    }

    public void AndroidCall_DoPay(String msgContent)
    {

    }
    public void AndroidCall_DoLogin(String msgContent)
    {

    }
    public void AndroidCall_DoLogout(String msgContent)
    {
    }

    public void AndroidCall_DoTrackRoleLogin(String msgContent)
    {

    }
    public void AndroidCall_DoTrackRoleLevelUp(String msgContent)
    {

    }
    public void AndroidCall_DoTrackPurchase(String msgContent)
    {

    }
    public void AndroidCall_DoTrackCreateRole(String msgContent)
    {

    }
    public void AndroidCall_DoTrackVipLevelUp(String msgContent)
    {

    }
    public void AndroidCall_DoTrackFinishTutorial(String msgContent)
    {

    }
    public void AndroidCall_DoTrackLogout(String msgContent)
    {

    }
    public void AndroidCall_DoTrackSelectServer(String msgContent)
    {

    }
    public void AndroidCall_DoTrackExitGame(String msgContent)
    {

    }

    public void AndroidCall_DoShowInterstitialAd(String msgContent)
    {

    }

    public void AndroidCall_DoShowRewardAd(String msgContent)
    {

    }
    public void AndroidCall_DoHideBannerAd(String msgContent)
    {

    }
    public void AndroidCall_DoShowBannerAd(String msgContent)
    {
    }

    public void AndroidCall_DoShowFacebook(String msgContent)
    {
    }

    public void AndroidCall_DoShowCustomerService(String msgContent)
    {
    }

    public void AndroidCall_DoVibrate(String msgContent)
    {
    }

}
