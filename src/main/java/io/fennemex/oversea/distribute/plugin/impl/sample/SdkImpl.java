/*
 * Connects a sample channel to the plugin system. init sets up the floating view manager and
 * registers internal login and logout callbacks: a successful login shows the floating view and a
 * successful logout hides it. exit routes to exitSDK, which shows a confirm dialog on the UI
 * thread. The choice is reported to SdkPluginManager as exit cancel or exit success.
 */
package io.fennemex.oversea.distribute.plugin.impl.sample;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import io.fennemex.oversea.distribute.FennemexSdk;
import io.fennemex.oversea.distribute.FennemexUser;
import io.fennemex.oversea.distribute.LoginCallback;
import io.fennemex.oversea.distribute.LogoutCallback;
import io.fennemex.oversea.distribute.plugin.ISdk;
import io.fennemex.oversea.distribute.plugin.InternalCallbacks;
import io.fennemex.oversea.distribute.plugin.SdkPluginManager;
import io.fennemex.oversea.distribute.util.LogUtil;

public class SdkImpl implements ISdk {
    private static final String TAG = "sample.SdkImpl";
    
    @Override
    public void init(Context context) {
        LogUtil.d(TAG, "init");
        
        // If the context is not an Activity, the game activity from FennemexSdk is used instead.
        if (context instanceof Activity) {
            FloatManager.init((Activity) context);
        } else {
            FloatManager.init(FennemexSdk.getInstance().getGameActivity());
        }
        
        // Only login success acts here; cancel and failure leave the floating view as it is.
        InternalCallbacks.register(LoginCallback.class, new LoginCallback() {
            @Override
            public void onLoginSuccess(FennemexUser user) {
                FloatManager.showFloatView();
            }
    
            @Override
            public void onLoginCancel() {
        
            }
    
            @Override
            public void onLoginFailure(int errorCode, String message) {
        
            }
        });
        
        // Hides the floating view only after a successful logout; cancel and failure change
        // nothing.
        InternalCallbacks.register(LogoutCallback.class, new LogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                FloatManager.hideFloatView();
            }
    
            @Override
            public void onLogoutCancel() {
        
            }
    
            @Override
            public void onLogoutFailure(int errorCode, String message) {
        
            }
        });
    }
    
    @Override
    public void exit(Activity activity) {
        this.exitSDK(activity);
    }
    
    @Override
    public boolean hasExitDialog(Activity activity) {
        // Answers from FloatManager's static flag; the activity argument is not consulted.
        return FloatManager.hasSdkExitDialog;
    }
    
    @Override
    public boolean isSupportMethod(String methodName) {
        // Reports every method name as unsupported.
        return false;
    }
    
    /**
     * 继承并重写该方法，可以让游戏在“退出游戏”时跳出您自己的退出界面
     */
    public void exitSDK(final Activity activity) {
        //自实现自己的退出界面
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built inside the runnable so the dialog is created and shown on the main thread,
                // even when exitSDK is called from another thread.
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle("渠道SDK退出框")
                        .setMessage("模拟渠道SDK的退出界面，确定要退出游戏吗?")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Dismisses before notifying, so the dialog is gone by the time
                                // the plugin manager handles the cancel.
                                SdkPluginManager.getInstance().onExitCancel();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Confirming only reports exit success; this dialog does not
                                // finish the activity itself.
                                SdkPluginManager.getInstance().onExitSuccess();
                            }
                        })
                        .create();
                // The dialog keeps the builder's default cancelable setting, so backing out of it
                // reports neither cancel nor success.
                dialog.show();
            }
        });
    }
}
