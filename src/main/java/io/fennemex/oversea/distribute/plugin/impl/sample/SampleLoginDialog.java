/*
 * Builds a login or bind dialog in code for a numbered platform: the user types an openId and
 * reports a fail or success outcome. The constructor stores the bind flag and platform code and
 * sets up the window. onCreate builds the views and prefills the openId field from
 * SharedPreferences, under a key that includes the platform code. Pressing success with a
 * non-empty openId attaches it to the button view as its tag, calls the success listener, saves it
 * as the last openId for that platform and dismisses. Pressing fail calls the fail listener and
 * dismisses. The nickname and email rows are display-only text derived from the platform code.
 */
package io.fennemex.oversea.distribute.plugin.impl.sample;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 登录弹窗
 *
 */
class SampleLoginDialog extends Dialog {

    private Context context;
    private Button btnSuccess;
    private Button btnFail;
    private EditText edtUsername;
    private int platform;
    private View.OnClickListener failListener;
    private View.OnClickListener successListener;
    /**
     * Only changes the title wording between bind and login; both modes run the same validation,
     * save and listener flow.
     */
    private boolean isBind;

    /**
     * @param platform           登录平台 1:facebook 2:google 4:google play game
     */
    public SampleLoginDialog(Context context, boolean isBind, int platform) {
        super(context);
        this.context = context;
        this.platform = platform;
        this.isBind = isBind;
        // Touch-outside cancelling is off, but the back key can still cancel the dialog. In that
        // case neither listener runs and no openId is saved.
        setCanceledOnTouchOutside(false);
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
        llPanel.setLayoutParams(generateLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int padding = dp2Px(10);
        llPanel.setPadding(padding, padding, padding, padding);

        TextView txtTitle = new TextView(context);
        txtTitle.setLayoutParams(generateLayoutParams(240, 36));
        txtTitle.setGravity(Gravity.CENTER);
        // Platform codes 1, 2 and 4 get a name. Any other code leaves the name empty, so the title
        // ends right after the bind or login word.
        String platformName = "";
        switch (platform) {
            case 1:
                platformName = "facebook";
                break;
            case 2:
                platformName = "google";
                break;
            case 4:
                platformName = "googleGame";
                break;
        }
        txtTitle.setText("SampleSDK " + (isBind ? "绑定" : "登录") + platformName);

        txtTitle.setTextColor(Color.parseColor("#303030"));
        txtTitle.setTextSize(16);
        txtTitle.getPaint().setFakeBoldText(true);
        llPanel.addView(txtTitle);

        ImageView vLine = new ImageView(context);
        vLine.setLayoutParams(generateLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        vLine.setBackgroundColor(Color.parseColor("#F0F0F0"));
        llPanel.addView(vLine);


        edtUsername = new EditText(context);
        LinearLayout.LayoutParams edtLayoutParams = generateLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 35);
        edtLayoutParams.setMargins(0, padding, 0, 0);
        edtUsername.setLayoutParams(edtLayoutParams);
        edtUsername.setHint("openId");
        edtUsername.setHintTextColor(Color.parseColor("#757575"));
        edtUsername.setInputType(InputType.TYPE_CLASS_TEXT);
        edtUsername.setPadding(dp2Px(10), 0, dp2Px(10), 0);
        edtUsername.setSingleLine(true);
        edtUsername.setTextColor(Color.parseColor("#2B2B2B"));
        edtUsername.setTextSize(16);
        // Prefills the last openId saved for this same platform code, or leaves the field empty
        // when none was stored.
        edtUsername.setText(getLastUserName());
        llPanel.addView(edtUsername);

        EditText edtNickName = new EditText(context);
        edtLayoutParams = generateLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 35);
        edtLayoutParams.setMargins(0, padding, 0, 0);
        edtNickName.setLayoutParams(edtLayoutParams);
        // Read-only text built from the platform code, e.g. platform 2 gives sample_2 after the
        // label. Focus is off, so it cannot be typed into.
        edtNickName.setText("昵称:sample_" + platform);
        edtNickName.setPadding(dp2Px(10), dp2Px(5), dp2Px(10), dp2Px(5));
        edtNickName.setSingleLine(true);
        edtNickName.setTextColor(Color.parseColor("#BDC7D8"));
        edtNickName.setTextSize(16);
        edtNickName.setFocusable(false);
        llPanel.addView(edtNickName);

        EditText edtEmail = new EditText(context);
        edtLayoutParams = generateLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 35);
        edtLayoutParams.setMargins(0, padding, 0, 0);
        edtEmail.setLayoutParams(edtLayoutParams);
        edtEmail.setText("邮箱:sample_" + platform + "@mock.com");
        edtEmail.setPadding(dp2Px(10), dp2Px(5), dp2Px(10), dp2Px(5));
        edtEmail.setSingleLine(true);
        edtEmail.setTextColor(Color.parseColor("#BDC7D8"));
        edtEmail.setTextSize(16);
        edtEmail.setFocusable(false);
        llPanel.addView(edtEmail);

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
                // The fail path skips validation and saves nothing, so the stored last openId
                // stays as it was.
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
                // The trimmed text is checked, so an entry of only spaces counts as empty. It
                // shows a toast and leaves the dialog open for another try.
                String userName = getUserName();
                if (TextUtils.isEmpty(userName)) {
                    Toast.makeText(SampleLoginDialog.this.context, "openId不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The openId reaches the listener only as the clicked view's tag, so the tag
                    // must be set before the call and the listener must read it with getTag.
                    if (successListener != null) {
                        //TAG 最简单的openId存储方式
                        v.setTag(userName);
                        successListener.onClick(v);
                    }
                    // Saves even when no success listener is set, so the next dialog for this
                    // platform prefills this value.
                    saveLastUserName(userName);
                    dismiss();
                }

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

    private LinearLayout.LayoutParams generateLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(dp2Px(width), dp2Px(height));
    }

    /**
     * Positive dp times density plus 0.5, truncated, e.g. 10 dp at density 3.0 gives 30.5 and then
     * 30 px. Zero and negative values, such as layout constants, pass through.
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

    /**
     * Returns an empty string until onCreate has built the field, so reading it before the dialog
     * is shown gives no openId.
     */
    public String getUserName() {
        if (edtUsername != null) {
            return edtUsername.getText().toString().trim();
        } else {
            return "";
        }
    }

    /**
     * Uses the sample_sdk preferences file and a key of sample_last_user_ plus the platform code,
     * so each platform keeps its own last openId. Missing entries default to an empty string.
     */
    private String getLastUserName() {
        SharedPreferences sp = context.getSharedPreferences("sample_sdk", Context.MODE_PRIVATE);
        return sp.getString("sample_last_user_" + platform, "");
    }

    private void saveLastUserName(String userName) {
        SharedPreferences sp = context.getSharedPreferences("sample_sdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sample_last_user_" + platform, userName);
        // commit writes synchronously on the calling thread, so the value is stored before the
        // dialog is dismissed.
        editor.commit();
    }
}
