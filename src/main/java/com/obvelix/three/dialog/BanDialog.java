/*
 * Dialog showing the dialog_ban layout, inflated by BaseDialog without a title bar.
 */
package com.obvelix.three.dialog;

import android.app.Activity;

import com.obvelix.three.R;

public class BanDialog extends BaseDialog {
    public BanDialog(Activity activity) {
        super(activity, R.layout.dialog_ban);
    }
}
