/*
 * Dialog showing the dialog_ing layout, inflated by BaseDialog without a title bar.
 */
package com.obvelix.three.dialog;

import android.app.Activity;

import com.obvelix.three.R;

public class IngDialog extends BaseDialog {
    public IngDialog(Activity activity) {
        super(activity, R.layout.dialog_ing);
    }
}
