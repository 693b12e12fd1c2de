/*
 * Dialog showing the dialog_login layout, inflated by BaseDialog without a title bar.
 */
package com.obvelix.three.dialog;

import android.app.Activity;

import com.obvelix.three.R;

public class LoginDialog extends BaseDialog {
    public LoginDialog(Activity activity) {
        super(activity, R.layout.dialog_login);
    }
}
