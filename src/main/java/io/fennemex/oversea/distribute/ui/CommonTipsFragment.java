/*
 * Shows a tips dialog with a title, a message and one or two buttons, and reports which one ended
 * it. The full show builds the arguments, lets BaseFragment add the page, then stores the listener
 * and a view binder that fills the views once they exist. The shorter overloads supply an empty
 * title and button texts from string resources. Both buttons go through complete, which closes the
 * page before calling the listener.
 */
package io.fennemex.oversea.distribute.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import io.fennemex.oversea.distribute.util.Resource;
import io.fennemex.oversea.distribute.util.StringResUtil;

/**
 * A message with one or two buttons. The listener gets 1 for the positive button, 0 for the
 * negative one or back.
 */
public class CommonTipsFragment extends AbstractTipsFragment {

    private OnCompleteListener onCompleteListener;

    /**
     * An empty negative text shows the positive button only; an empty title hides the title.
     */
    public static CommonTipsFragment show(Activity activity, final String titleText, final String contentText,
                                          final String negative, final String positive, OnCompleteListener listener) {
        Bundle args = new Bundle();
        args.putInt("KEY_CONTENT_LAYOUT_ID", Resource.layout.dg_tips_layout);

        // Null when the activity is gone or finishing; the caller then gets null and the listener
        // is never called.
        final CommonTipsFragment fragment = show(activity, CommonTipsFragment.class, args);
        if (fragment == null) return null;
        fragment.onCompleteListener = listener;
        // The view does not exist yet because the transaction runs later, so this binder runs from
        // onViewCreated.
        fragment.setViewBinder(new TipsLayoutViewBinder() {
            @Override
            public void onBind(View view) {
                title.setText(titleText);
                // TextUtils.isEmpty also covers null, so a null title hides the view too.
                title.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);
                content.setText(contentText);
                remark.setVisibility(View.GONE);
                remark2.setVisibility(View.GONE);

                if (TextUtils.isEmpty(negative)) {
                    prev.setVisibility(View.GONE);
                } else {
                    prev.setText(negative);
                    prev.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.complete(0);
                        }
                    });
                }
                // The positive button is shown in every case; only the negative one can be hidden.
                next.setText(positive);
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.complete(1);
                    }
                });
            }
        });
        return fragment;
    }

    /**
     * Confirm and cancel buttons when withCancel is true, else confirm only.
     */
    public static CommonTipsFragment show(Activity activity, String content, boolean withCancel, OnCompleteListener listener) {
        // With withCancel false the negative text is empty, which hides that button, so only
        // confirm is shown.
        return show(activity, "", content, withCancel ? StringResUtil.get("tips_cancel") : "",
                StringResUtil.get("tips_confirm"), listener);
    }

    public static CommonTipsFragment show(Activity activity, String content, OnCompleteListener listener) {
        return show(activity, content, false, listener);
    }

    private void complete(int which) {
        // Closes the page first, then reports which button was pressed.
        dismiss();
        if (onCompleteListener != null) {
            onCompleteListener.onComplete(which);
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Back reports the same 0 as the negative button.
        if (onCompleteListener != null) {
            onCompleteListener.onComplete(0);
        }
        // Returning false lets BaseFragment dismiss the page after the listener has run, so back
        // ends the dialog even when only the positive button is shown.
        return false;
    }
}
