/*
 * Dialog showing the dialog_loading layout, inflated by BaseDialog without a title bar.
 */
package com.obvelix.three.dialog;

import android.app.Activity;

import com.obvelix.three.R;

public class LoadingDialog extends BaseDialog {
    public LoadingDialog(Activity activity) {
        super(activity, R.layout.dialog_loading);
    }
}
