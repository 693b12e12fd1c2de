/*
 * Builds the account dialogs on first use, keeps each for reuse, and shows, clears or closes them
 * on request; every show method checks isShowing, so repeated calls do not stack the same dialog.
 * Buttons are wired either through RxView click streams with throttleFirst, which drop repeat taps
 * for a few seconds, or through this class as one OnClickListener that tells views apart by id.
 * Input is checked here before the DialogCallback hears of a login, registration, account change
 * or update cancel.
 */
package com.obvelix.three.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.obvelix.three.R;
import com.obvelix.three.callback.DialogCallback;
import com.obvelix.three.dialog.BanDialog;
import com.obvelix.three.dialog.IngDialog;
import com.obvelix.three.dialog.LoadingDialog;
import com.obvelix.three.dialog.LoginDialog;
import com.obvelix.three.dialog.RegisterDialog;
import com.obvelix.three.dialog.SelectDialog;
import com.obvelix.three.dialog.UpgradeDialog;
import com.obvelix.three.utils.RegexUtils;
import com.obvelix.three.utils.SystemUtils;
import com.obvelix.three.utils.ToastUtils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

/**
 * CheckResult is suppressed because the Disposables returned by subscribe are not kept.
 */
@SuppressLint("CheckResult")
public class DialogManager implements View.OnClickListener {

    private SelectDialog selectDialog;
    private LoadingDialog loadingDialog;
    private LoginDialog loginDialog;
    /**
     * These stay null until showLoginDialog first builds the login dialog; userLogin is only
     * reached from that dialog's button.
     */
    private EditText etAccount, etPassword;
    private RegisterDialog registerDialog;
    /**
     * Set when showRegisterDialog first builds its dialog, and read by register.
     */
    private EditText etRegisterAccount, etRegisterPassword, etRegisterConfirm;
    private UpgradeDialog upgradeDialog;
    private BanDialog banDialog;
    private DialogCallback callback;
    private IngDialog ingDialog;
    private Activity activity;

    public DialogManager(Activity activity, DialogCallback callback) {
        this.callback = callback;
        this.activity = activity;
    }


    public void showSelectDialog() {
        // Listeners are attached only when the dialog is first built, so later calls just reshow
        // the same instance.
        if (selectDialog == null) {
            selectDialog = new SelectDialog(activity);
            View contentView = selectDialog.getContentView();
            // throttleFirst passes the first tap and drops any others within 3000 ms: taps at 0,
            // 1.5 and 3.2 seconds open the login dialog at 0 and at 3.2.
            Observable<Object> observable = RxView.clicks(contentView.findViewById(R.id.ll_user)).throttleFirst(3000L, TimeUnit.MILLISECONDS);
            observable.subscribe(o -> showLoginDialog());

            Observable<Object> fbObservable = RxView.clicks(contentView.findViewById(R.id.rl_fb_login)).throttleFirst(3000L, TimeUnit.MILLISECONDS);
            fbObservable.subscribe(o -> {
            });

            Observable<Object> ggObservable = RxView.clicks(contentView.findViewById(R.id.rl_gg_login)).throttleFirst(3000L, TimeUnit.MILLISECONDS);
            ggObservable.subscribe(o -> {
            });

            Observable<Object> vtObservable = RxView.clicks(contentView.findViewById(R.id.ll_visitor)).throttleFirst(2000L, TimeUnit.MILLISECONDS);
            vtObservable.subscribe(o -> callback.clickVTLogin());
        }
        if (!selectDialog.isShowing()) {
            selectDialog.show();
        }
    }

    public void showIngDialog(String name) {
        // A null name is replaced so the text does not read "null".
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        if (ingDialog == null) {
            ingDialog = new IngDialog(activity);
            View contentView = ingDialog.getContentView();
            Observable<Object> observable = RxView.clicks(contentView.findViewById(R.id.tv_change)).throttleFirst(2000L, TimeUnit.MILLISECONDS);
            // Closes every login dialog including this one, reopens the selection, and only then
            // has the callback cancel the pending login.
            observable.subscribe(o -> {
                dismiss(true);
                showSelectDialog();
                callback.clickChange();
            });
        }
        TextView tvLogging = ingDialog.getContentView().findViewById(R.id.tv_logging);
        // Set on every call, so the dialog names the account of this message.
        tvLogging.setText(name + activity.getString(R.string.logging));
        if (!ingDialog.isShowing()) {
            ingDialog.show();
        }
    }

    public void showBanDialog() {
        // The other login dialogs close first so the ban notice is not shown beside them.
        dismiss(true);
        if (banDialog == null) {
            banDialog = new BanDialog(activity);
            View contentView = banDialog.getContentView();
            // tv_sure is handled in onClick, which closes the ban notice and returns to the
            // selection dialog.
            contentView.findViewById(R.id.tv_sure).setOnClickListener(this);
        }
        if (!banDialog.isShowing()) {
            banDialog.show();
        }
    }

    public void showUpgradeDialog(boolean compulsory, String downloadLink) {
        if (upgradeDialog == null) {
            upgradeDialog = new UpgradeDialog(activity);
            View contentView = upgradeDialog.getContentView();
            TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
            TextView tvUpgrade = contentView.findViewById(R.id.tv_upgrade);
            tvCancel.setOnClickListener(this);
            // Upgrading runs SystemUtils.launchAppDetail for this package and leaves both the
            // dialog and the update flag as they are.
            tvUpgrade.setOnClickListener(v -> {
                SystemUtils.launchAppDetail(activity, activity.getPackageName());
            });
        }
        TextView tvCancel = upgradeDialog.getContentView().findViewById(R.id.tv_cancel);
        // Applied on every call, so each prompt takes its own compulsory flag. When compulsory,
        // there is no cancel button and Back does not close it.
        if (compulsory) {
            tvCancel.setVisibility(View.GONE);
            upgradeDialog.setCancelable(false);
        } else {
            tvCancel.setVisibility(View.VISIBLE);
            upgradeDialog.setCancelable(true);
        }
        if (!upgradeDialog.isShowing()) {
            upgradeDialog.show();
        }
    }

    /**
     * true also closes the selection and login dialogs; the register and in-progress dialogs close
     * either way, and the loading, ban and upgrade dialogs are never closed here.
     */
    public void dismiss(boolean needMainDismiss) {
        if (needMainDismiss) {
            if (selectDialog != null && selectDialog.isShowing()) {
                selectDialog.dismiss();
            }
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
        }
        if (registerDialog != null && registerDialog.isShowing()) {
            registerDialog.dismiss();
        }
        if (ingDialog != null && ingDialog.isShowing()) {
            ingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the back, ban-confirm and cancel views of different dialogs, told
        // apart by id.
        int id = v.getId();
        if (id == R.id.iv_login_back) {
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
        } else if (id == R.id.iv_register_back) {
            if (registerDialog != null && registerDialog.isShowing()) {
                registerDialog.dismiss();
            }
        } else if (id == R.id.tv_sure) {
            if (banDialog != null && banDialog.isShowing()) {
                banDialog.dismiss();
            }
            dismiss(true);
            showSelectDialog();
        } else if (id == R.id.tv_cancel) {
            // The callback runs before the dialog closes, so a held message it replays can already
            // open the selection or in-progress dialog.
            callback.cancelUpdate();
            if (upgradeDialog != null && upgradeDialog.isShowing()) {
                upgradeDialog.dismiss();
            }
        }
    }

    private void register() {
        String account = etRegisterAccount.getText().toString();
        String password = etRegisterPassword.getText().toString();
        String confirmPassword = etRegisterConfirm.getText().toString();
        if (!RegexUtils.isEmail(account)) {
            ToastUtils.showToast(activity, activity.getString(R.string.check_email));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(activity, activity.getString(R.string.password_empty));
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.showToast(activity, activity.getString(R.string.confirm_password_empty));
            return;
        }
        if (!confirmPassword.equals(password)) {
            ToastUtils.showToast(activity, activity.getString(R.string.disaccord));
            return;
        }
        callback.clickRegister(account, password);
    }

    private void userLogin() {
        String account = etAccount.getText().toString();
        String password = etPassword.getText().toString();
        // The same first two checks as register, without a confirmation field.
        if (!RegexUtils.isEmail(account)) {
            ToastUtils.showToast(activity, activity.getString(R.string.check_email));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(activity, activity.getString(R.string.password_empty));
            return;
        }
        callback.clickUserLogin(account, password);
    }

    private void showRegisterDialog() {
        if (registerDialog == null) {
            registerDialog = new RegisterDialog(activity);
            View contentView = registerDialog.getContentView();
            Observable<Object> observable = RxView.clicks(contentView.findViewById(R.id.tv_register)).throttleFirst(3000L, TimeUnit.MILLISECONDS);
            observable.subscribe(o -> {
                register();
            });
            contentView.findViewById(R.id.iv_register_back).setOnClickListener(this);
            etRegisterAccount = contentView.findViewById(R.id.et_register_account);
            etRegisterPassword = contentView.findViewById(R.id.et_register_password);
            etRegisterConfirm = contentView.findViewById(R.id.et_register_confirm);
        }
        if (!registerDialog.isShowing()) {
            // Fields are cleared only when the dialog opens anew, so a dialog still on screen
            // keeps what was typed.
            etRegisterPassword.setText("");
            etRegisterConfirm.setText("");
            etRegisterAccount.setText("");
            etRegisterAccount.requestFocus();
            registerDialog.show();
        }
    }

    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = new LoginDialog(activity);
            View contentView = loginDialog.getContentView();
            // Register and login taps are each throttled to one per 3000 ms, so a double tap sends
            // one request.
            Observable<Object> observable = RxView.clicks(contentView.findViewById(R.id.ll_register)).throttleFirst(3000L, TimeUnit.MILLISECONDS);
            observable.subscribe(o -> showRegisterDialog());
            Observable<Object> login = RxView.clicks(contentView.findViewById(R.id.tv_login)).throttleFirst(3000L, TimeUnit.MILLISECONDS);
            login.subscribe(o -> userLogin());
            contentView.findViewById(R.id.iv_login_back).setOnClickListener(this);
            etAccount = contentView.findViewById(R.id.et_account);
            etPassword = contentView.findViewById(R.id.et_password);
        }
        if (!loginDialog.isShowing()) {
            etPassword.setText("");
            etAccount.setText("");
            etAccount.requestFocus();
            loginDialog.show();
        }
    }

    public void showLoadingDialog() {
        // Any open loading dialog is closed first, then the same instance is shown again and set
        // so Back cannot close it.
        dismissLoading();
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.setCancelable(false);
        // Exceptions from show, such as when the activity window is gone, are printed instead of
        // thrown.
        try {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissLoading() {
        // Does nothing if the loading dialog was never created or is not showing; errors from
        // dismiss are only printed.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
