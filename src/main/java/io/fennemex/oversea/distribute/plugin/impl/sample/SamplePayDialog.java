/*
 * Builds a payment dialog in code that prints the pay parameters and purchase record as JSON,
 * takes a free-text pay code and lets the user report failure or success. The constructor stores
 * both objects and configures the window, and onCreate assembles the views. Each button passes the
 * current pay code text and a success flag to the callback set through setSamplePayCallback, then
 * dismisses. The callback is read at click time, so it may be set after show. Without a callback,
 * the buttons only close the dialog.
 */
package io.fennemex.oversea.distribute.plugin.impl.sample;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import io.fennemex.oversea.distribute.PayParams;
import io.fennemex.oversea.distribute.data.PurchaseTO;

/**
 * 支付弹窗
 *
 */
class SamplePayDialog extends Dialog {
    private Context context;
    private Button btnSuccess;
    private Button btnFail;
    private PayParams payParams;
    private PurchaseTO purchaseTO;
    private SamplePayCallback payCallback;

    public SamplePayDialog(Context context, PayParams payParams, PurchaseTO purchaseTO) {
        super(context);
        // Requested before any content exists, as the window requires; onCreate sets the content
        // later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        this.context = context;
        this.payParams = payParams;
        this.purchaseTO = purchaseTO;

        // Only touch-outside cancelling is off, so the back key can still close the dialog without
        // calling the pay callback.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setLayoutParams(generateLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int padding = dp2Px(10);
        panel.setPadding(padding, padding, padding, padding);

        TextView txtTitle = new TextView(context);
        txtTitle.setLayoutParams(generateLayoutParams(260, 36));
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setText("SampleSDK 支付");
        txtTitle.setTextColor(Color.parseColor("#303030"));
        txtTitle.setTextSize(16);
        txtTitle.getPaint().setFakeBoldText(true);
        panel.addView(txtTitle);

        ImageView vLine = new ImageView(context);
        vLine.setLayoutParams(generateLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        vLine.setBackgroundColor(Color.parseColor("#F0F0F0"));
        panel.addView(vLine);

        Gson gson = new Gson();

        TextView txtDes = new TextView(context);
        // Gson serializes both objects from their fields. A null object becomes the text null, so
        // the description still renders.
        txtDes.setText("payparams:" + gson.toJson(payParams) + "\n" + "purchase:" + gson.toJson(purchaseTO));
        txtDes.setTextColor(Color.parseColor("#757575"));
        txtDes.setTextSize(14);
        panel.addView(txtDes);

        // Nothing checks this field: whatever it holds, an empty string included, goes to the
        // callback from either button.
        EditText edtCode = new EditText(context);
        edtCode.setHint("付款码");
        edtCode.setTextColor(Color.parseColor("#757575"));
        edtCode.setTextSize(14);
        panel.addView(edtCode);

        btnFail = new Button(context);
        LinearLayout.LayoutParams btnLayoutPara = generateLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 35);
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
                // Failure still reports the entered code, with success set to false.
                if (payCallback != null)
                    payCallback.onPayResult(edtCode.getText().toString(), false);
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
                if (payCallback != null) {
                    // Passes the same code text with success set to true, before dismiss runs.
                    payCallback.onPayResult(edtCode.getText().toString(), true);
                }
                dismiss();
            }
        });

        LinearLayout llButtonPanel = new LinearLayout(context);
        llButtonPanel.setLayoutParams(generateLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        llButtonPanel.setOrientation(LinearLayout.HORIZONTAL);
        llButtonPanel.addView(btnFail);
        llButtonPanel.addView(btnSuccess);

        panel.addView(llButtonPanel);

        setContentView(panel);
    }

    private LinearLayout.LayoutParams generateLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(dp2Px(width), dp2Px(height));
    }

    private int dp2Px(float dp) {
        if (dp <= 0) {
            return (int) dp;
        }
        // For example, 35 dp at density 2.0 gives 70.5, truncated to 70 px. Layout constants at or
        // below zero pass through unscaled.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setSamplePayCallback(SamplePayCallback callback) {
        this.payCallback = callback;
    }

    /**
     * paycode is the raw field text, not trimmed, and success tells which button was pressed.
     */
    public interface SamplePayCallback {
        void onPayResult(String paycode, boolean success);
    }
}
