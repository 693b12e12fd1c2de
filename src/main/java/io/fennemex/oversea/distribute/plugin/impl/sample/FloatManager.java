/*
 * Shows a small draggable round "SDK" button over the host activity and opens a test menu when it
 * is tapped. The menu items show recorded plugin test logs, open an image picker to test
 * onActivityResult, log out, flip the exit-dialog flag, or call the activity's onNewIntent by
 * reflection. init must run first: it builds the single static instance, its WindowManager, layout
 * params and view, and showFloatView and hideFloatView do nothing before then. The isDisplay flag
 * keeps addView and removeView paired, and MyTouchListener moves the window by rewriting the
 * shared layoutParams.
 */
package io.fennemex.oversea.distribute.plugin.impl.sample;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import io.fennemex.oversea.distribute.FennemexSdk;
import io.fennemex.oversea.distribute.plugin.PluginFactory;
import io.fennemex.oversea.distribute.plugin.TestLogPluginManager;
import io.fennemex.oversea.distribute.test.TestRecord;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

class FloatManager {
    /**
     * Public and static, so other code can read it; menu position 3 flips it and shows the new
     * state in a toast.
     */
    public static boolean hasSdkExitDialog = true;//默认测试sdk退出
    /**
     * Passed to startActivityForResult by choosePhoto, so the host activity's onActivityResult can
     * tell the picked image's result apart by this code.
     */
    private static final int REQ_CHOOSE_PIC = PluginFactory.getReqCode(3, 3, 1);

    private TextView floatView;
    private WindowManager winManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * True only while floatView is attached to winManager; it keeps showFloatView from adding the
     * view twice and hideFloatView from removing a view that is not attached.
     */
    private boolean isDisplay;
    /**
     * Created once by init and never cleared, so it keeps the activity from the first init call.
     */
    private static FloatManager instance;
    private Activity activity;

    private FloatManager(Activity activity) {
        this.activity = activity;
    }

    //获取上下文，获取窗口管理器。
    public static void init(final Activity activity) {
        // Only the first call builds anything; later calls, even with another activity, return
        // without any change.
        if (instance == null) {
            instance = new FloatManager(activity);
            instance.winManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            instance.layoutParams = new WindowManager.LayoutParams();
            instance.layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
            instance.layoutParams.format = PixelFormat.RGBA_8888;
            // NOT_FOCUSABLE leaves key input, including the back key, with the activity, and
            // NOT_TOUCH_MODAL lets touches outside the button reach the windows behind it.
            instance.layoutParams.flags = instance.layoutParams.flags
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN;

            // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner, which is
            // what the touch listener writes while dragging; the 150 width and height are raw
            // pixels, not dp.
            instance.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            instance.layoutParams.x = 0;
            instance.layoutParams.y = 0;
            instance.layoutParams.width = 150;
            instance.layoutParams.height = 150;

            instance.floatView = new TextView(activity);
            instance.floatView.setText("SDK");
            instance.floatView.setGravity(Gravity.CENTER);
            instance.floatView.setTextColor(Color.WHITE);
            instance.floatView.setBackgroundDrawable(getRoundDrawable());
            // The touch listener always returns false, so the click listener below still fires on
            // a tap (not on the release of a drag).
            instance.floatView.setOnTouchListener(new MyTouchListener(instance));
            instance.floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the activity captured by the first init, not whichever activity is in
                    // front.
                    FloatManager.instance.showFloatMenu(activity);
                }
            });
        }
    }

    /**
     * Positions follow the order of the strings added in FloatMenuDialog.initUI: 0 test log, 1
     * image picker, 2 logout, 3 exit-dialog toggle, 4 onNewIntent.
     */
    private void showFloatMenu(final Activity activity) {
        FloatMenuDialog floatMenuDialog = new FloatMenuDialog(activity);
        floatMenuDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        showTestLog(activity);
                        break;
                    case 1:
                        choosePhoto(activity);
                        break;
                    case 2:
                        FennemexSdk.getInstance().logout(activity);
                        // Logout also removes the button; it comes back only when showFloatView is
                        // called again.
                        hideFloatView();
                        break;
                    case 3:
                        hasSdkExitDialog = !hasSdkExitDialog;
                        Toast.makeText(activity,
                                "切换为渠道SDK" + (hasSdkExitDialog ? "【有】": "【没有】") + "退出界面"
                                , Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        testOnNewIntent(activity);
                        break;
                    case 5: {
                        int i = 1/0;
                    }
                        break;
                }
            }
        });
        floatMenuDialog.show();
    }

    /**
     * 测试onNewIntent方法调用
     */
    private void testOnNewIntent(Activity activity) {
        try {
            // getDeclaredMethod finds only methods declared by the activity's own class, so if
            // that class does not override onNewIntent the NoSuchMethodException is printed and
            // nothing else happens.
            Method onNewIntentMethod = activity.getClass().getDeclaredMethod("onNewIntent", Intent.class);
            // Needed because onNewIntent is protected, so invoke would otherwise throw
            // IllegalAccessException.
            onNewIntentMethod.setAccessible(true);
            Intent newIntent = new Intent();
            newIntent.putExtra("sample", "sample test");
            onNewIntentMethod.invoke(activity, newIntent);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void choosePhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // resolveActivity returns null when no installed app handles an image GET_CONTENT request;
        // the tap then does nothing instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQ_CHOOSE_PIC);
        }
    }

    private void showTestLog(Activity activity) {
        StringBuilder content = new StringBuilder();
        // One block per recorded key: separator, key, call count and the params of the latest
        // call; for example a key with 3 records shows "调用次数:3" and the third record's params.
        Map<String, List<TestRecord>> map = TestLogPluginManager.getInstance().getAll();
        for (Map.Entry<String, List<TestRecord>> entry : map.entrySet()) {
            content.append("----------\n");
            String key = entry.getKey();
            List<TestRecord> testRecords = entry.getValue();
            content.append(key).append("\n");
            content.append("调用次数:" + testRecords.size()).append("\n");
            // Assumes each list holds at least one record; only the last record's params are
            // shown.
            TestRecord testRecord = testRecords.get(testRecords.size() - 1);
            String params = testRecord.params;
            if (!TextUtils.isEmpty(params)) {
                content.append("参数:\n" + params).append("\n");
            }
        }
        // The result of checkLog goes after the "==========" line, below all the per-key blocks.
        content.append("==========\n")
                .append(TestLogPluginManager.getInstance().checkLog(activity))
        ;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder
                .setMessage(content.toString())
                .setTitle("测试记录")
                .create()
                .show();
    }

    /**
     * 显示悬浮窗。
     */
    public static void showFloatView() {
        if (instance != null && !instance.isDisplay) {
            // isDisplay is set only after addView returns, so a throwing addView leaves it false.
            instance.winManager.addView(instance.floatView, instance.layoutParams);
            instance.isDisplay = true;
        }
    }

    /**
     * 隐藏悬浮窗。
     */
    public static void hideFloatView() {
        if (instance != null && instance.isDisplay) {
            instance.winManager.removeView(instance.floatView);
            instance.isDisplay = false;
        }
    }

    /**
     * 获取圆角边的形状
     */
    private static Drawable getRoundDrawable() {
        GradientDrawable roundDrawable = new GradientDrawable();
        // OVAL on the square 150x150 view draws a circle; the color string is ARGB with alpha
        // 0x80, so the button is about half transparent.
        roundDrawable.setShape(GradientDrawable.OVAL);
        roundDrawable.setCornerRadius(10);
        roundDrawable.setColor(Color.parseColor("#8000AFAF"));
        return roundDrawable;
    }

    /**
     * Remembers where inside the button the finger went down, and once the finger has moved 5 px
     * or more it moves the window so that point stays under the finger; dragged lets ACTION_UP
     * turn a drag's release into a cancel.
     */
    private static class MyTouchListener implements View.OnTouchListener {
        private float x;
        private float y;
        private float touchX;
        private float touchY;
        private boolean dragged;
        private FloatManager floatManager;

        public MyTouchListener(FloatManager manager) {
            floatManager = manager;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw screen coordinates are read on every event, before the switch, so
            // updateViewLayout always uses the current finger position.
            x = event.getRawX();
            y = event.getRawY() - 25;  //25是系统状态栏的高度
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = event.getX();
                    touchY = event.getY();
                    dragged = false;
                    break;
                case MotionEvent.ACTION_UP:
                    // Offsets are cleared on release; the next ACTION_DOWN sets fresh ones. A release
                    // after a drag goes on to the view as a cancel, so it is not taken as a tap.
                    if (dragged) {
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    touchX = touchY = 0;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // Example: down at (10,10) in the view and a move to (12,13) gives 2 and 3,
                    // under the 5 px threshold, so the release still counts as a tap; a move to
                    // (16,10) gives 6 and starts a drag. Once the window follows the finger, getX
                    // returns near touchX, so each further update needs another 5 px of movement.
                    int disX = Math.abs((int) (event.getX() - touchX));
                    int disY = Math.abs((int) (event.getY() - touchY));
                    if (disX >= 5 || disY >= 5) {
                        dragged = true;
                        updateViewLayout(v);
                    }
                }
                break;
            }
            return false;
        }

        //手指移动的时候更新小悬浮窗的位置
        private void updateViewLayout(View view) {
            // getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
            floatManager.layoutParams.x = (int) (x - touchX);
            // Example: raw (300,525) gives y 500 after the 25 is taken off; with a touch offset of
            // (40,30) the window goes to x 260, y 470.
            floatManager.layoutParams.y = (int) (y - touchY);
            // Writes into the shared layoutParams, so the dragged position is kept when the button
            // is hidden and shown again.
            floatManager.winManager.updateViewLayout(view, floatManager.layoutParams);
        }
    }
}
