/*
 * Builds a modal dialog entirely in code that shows an ad unit id and an order id and lets the
 * user report a fail or success outcome for an ad load or show step. The constructor stores the
 * ids and step and configures the window. onCreate builds the whole view tree through initUI. Each
 * button first calls the listener registered for it and then dismisses. Listeners are read at
 * click time, so they may be set before or after show. Every size passes through dp2Px, which
 * scales positive dp values by screen density and leaves layout constants untouched.
 */
package io.fennemex.oversea.distribute.plugin.impl.sample;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 示例广告弹窗
 *
 */
class SampleAdDialog extends Dialog {
    /**
     * Values for step. STEP_LOAD selects the load wording in the title; any other value, STEP_SHOW
     * included, selects the show wording.
     */
    public static final int STEP_LOAD = 0;
    public static final int STEP_SHOW = 1;

    private Context context;
    private Button btnSuccess;
    private Button btnFail;
    private String fxAdUnitId;
    private String fxOrderId;
    private int step;
    private View.OnClickListener failListener;
    private View.OnClickListener successListener;

    public SampleAdDialog(Context context, int step, String fxAdUnitId, String fxOrderId) {
        super(context);
        this.context = context;
        this.fxAdUnitId = fxAdUnitId;
        this.fxOrderId = fxOrderId;
        this.step = step;
        // Touch-outside and back-key cancelling are both off, so the user can leave the dialog
        // only through one of the two buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Must run before onCreate sets the content view, because the window rejects feature
        // requests once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {
        LinearLayout llPanel = new LinearLayout(context);
        llPanel.setOrientation(LinearLayout.VERTICAL);
        // Both arguments here are negative layout constants, which dp2Px passes through unchanged
        // instead of scaling them.
        llPanel.setLayoutParams(generateLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // At density 2.0 this is 20 px. It is used as the panel padding, the top margin of each
        // text row and, halved, the gap between the two buttons.
        int padding = dp2Px(10);
        llPanel.setPadding(padding, padding, padding, padding);

        TextView txtTitle = new TextView(context);
        // The fixed 240 dp width makes the title the widest fixed-size child, so it largely
        // decides how wide the wrapping panel becomes.
        txtTitle.setLayoutParams(generateLayoutParams(240, 36));
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setText("SampleSDK 广告" + (step == STEP_LOAD ? "加载" : "显示"));
        txtTitle.setTextColor(Color.parseColor("#303030"));
        txtTitle.setTextSize(16);
        txtTitle.getPaint().setFakeBoldText(true);
        llPanel.addView(txtTitle);

        ImageView vLine = new ImageView(context);
        vLine.setLayoutParams(generateLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        vLine.setBackgroundColor(Color.parseColor("#F0F0F0"));
        llPanel.addView(vLine);

        TextView txt = new TextView(context);
        LinearLayout.LayoutParams txtLayoutParams = generateLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 35);
        txtLayoutParams.setMargins(0, padding, 0, 0);
        txt.setLayoutParams(txtLayoutParams);
        txt.setText("id:" + fxAdUnitId);
        txt.setPadding(dp2Px(10), dp2Px(5), dp2Px(10), dp2Px(5));
        txt.setSingleLine(true);
        txt.setTextColor(Color.parseColor("#BDC7D8"));
        txt.setTextSize(16);
        txt.setFocusable(false);
        // A single line plus a scrolling movement method lets a long id scroll sideways instead of
        // being cut off. With focus off, the row never takes input focus.
        txt.setMovementMethod(ScrollingMovementMethod.getInstance());
        llPanel.addView(txt);

        TextView txtOrderId = new TextView(context);
        txtLayoutParams = generateLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 35);
        txtLayoutParams.setMargins(0, padding, 0, 0);
        txtOrderId.setLayoutParams(txtLayoutParams);
        txtOrderId.setText("orderId:" + fxOrderId);
        txtOrderId.setPadding(dp2Px(10), dp2Px(5), dp2Px(10), dp2Px(5));
        txtOrderId.setSingleLine(true);
        txtOrderId.setTextColor(Color.parseColor("#BDC7D8"));
        txtOrderId.setTextSize(16);
        txtOrderId.setFocusable(false);
        txtOrderId.setMovementMethod(ScrollingMovementMethod.getInstance());
        llPanel.addView(txtOrderId);

        btnFail = new Button(context);
        LinearLayout.LayoutParams btnLayoutPara = generateLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 35);
        // Weight 1 on both buttons splits the row evenly. The half-padding margins on their inner
        // sides add up to one full padding between them.
        btnLayoutPara.weight = 1;
        btnLayoutPara.setMargins(0, 0, padding / 2, 0);
        btnFail.setLayoutParams(btnLayoutPara);
        btnFail.setPadding(0, 0, 0, 0);
        btnFail.setText("失败");
        btnFail.setTextColor(Color.parseColor("#636363"));
        btnFail.setTextSize(14);
        btnFail.setBackgroundColor(Color.parseColor("#969696"));
        btnFail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog showing. When no
                // listener is set, the click only closes the dialog.
                if (failListener != null)
                    failListener.onClick(v);
                dismiss();
            }
        });

        btnSuccess = new Button(context);
        btnLayoutPara = generateLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 35);
        btnLayoutPara.weight = 1;
        btnLayoutPara.setMargins(padding / 2, 0, 0, 0);
        btnSuccess.setLayoutParams(btnLayoutPara);
        btnSuccess.setText("成功");
        btnSuccess.setPadding(0, 0, 0, 0);
        btnSuccess.setTextColor(Color.parseColor("#FFFFFF"));
        btnSuccess.setTextSize(14);
        btnSuccess.setBackgroundColor(Color.parseColor("#0d9be1"));
        btnSuccess.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (successListener != null) {
                    successListener.onClick(v);
                }
                dismiss();
            }
        });

        LinearLayout llButtonPanel = new LinearLayout(context);
        llButtonPanel.setLayoutParams(generateLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        llButtonPanel.setOrientation(LinearLayout.HORIZONTAL);
        llButtonPanel.addView(btnFail);
        llButtonPanel.addView(btnSuccess);

        llPanel.addView(llButtonPanel);

        setContentView(llPanel);
    }

    /**
     * Each argument is either a dp value or a layout constant, and each goes through dp2Px on its
     * own.
     */
    private LinearLayout.LayoutParams generateLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(dp2Px(width), dp2Px(height));
    }

    /**
     * Multiplies by density and adds 0.5 before truncating, e.g. 35 dp at density 1.5 gives 52.5 +
     * 0.5 = 53 px. Zero and negative inputs return unchanged, so MATCH_PARENT (-1) and
     * WRAP_CONTENT (-2) survive as layout constants.
     */
    private int dp2Px(float dp) {
        if (dp <= 0) {
            return (int) dp;
        }
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnFailListener(View.OnClickListener listener) {
        this.failListener = listener;
    }

    public void setOnSuccessListener(View.OnClickListener listener) {
        this.successListener = listener;
    }
}
