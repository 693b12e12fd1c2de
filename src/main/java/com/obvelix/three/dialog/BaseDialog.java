package com.obvelix.three.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * A dialog showing one layout; its view is ready after construction, so clicks can be wired
 * before show.
 */
public abstract class BaseDialog extends Dialog {
    private final View contentView;

    BaseDialog(Activity activity, int layoutId) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(activity).inflate(layoutId, null);
        setContentView(contentView);
    }

    public View getContentView() {
        return contentView;
    }
}
