/*
 * Dialog showing the dialog_register layout, inflated by BaseDialog without a title bar.
 */
package com.obvelix.three.dialog;

import android.app.Activity;

import com.obvelix.three.R;

public class RegisterDialog extends BaseDialog {
    public RegisterDialog(Activity activity) {
        super(activity, R.layout.dialog_register);
    }
}
