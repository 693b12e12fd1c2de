package io.fennemex.oversea.distribute.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import io.fennemex.oversea.distribute.util.Resource;
import io.fennemex.oversea.distribute.util.Util;

/**
 * A dialog in dg_tips_layout whose views are filled by a TipsLayoutViewBinder.
 */
public abstract class AbstractTipsFragment extends BaseFragment {

    private TipsLayoutViewBinder viewBinder;

    /**
     * Binds at once when the view exists, else when it is created.
     */
    public void setViewBinder(TipsLayoutViewBinder viewBinder) {
        this.viewBinder = viewBinder;
        if (contentView != null) {
            viewBinder.bind(contentView);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (viewBinder != null) {
            viewBinder.bind(view);
        }
    }

    @Override
    protected int[] getWindowSize() {
        Activity activity = getActivity();
        if (activity == null) return super.getWindowSize();
        // The screen width capped at 320dp; the height wraps the content.
        int sw = Math.min(Util.getScreenWidth(activity), Util.dip2px(activity, 320));
        return new int[]{sw, WindowManager.LayoutParams.WRAP_CONTENT};
    }

    public interface OnCompleteListener {
        /**
         * @param which 1 for the positive button
         */
        void onComplete(int which);
    }

    public interface OnUrlClickListener {
        void onClick(View view, String url);
    }

    /**
     * The views of dg_tips_layout: prev is the negative button and next the positive one.
     */
    public static abstract class TipsLayoutViewBinder {
        protected TextView title;
        protected TextView content;
        protected TextView remark;
        protected TextView remark2;
        protected TextView prev;
        protected TextView next;

        void bind(View view) {
            title = (TextView) view.findViewById(Resource.id.dg_tips_title);
            content = (TextView) view.findViewById(Resource.id.dg_tips_content);
            remark = (TextView) view.findViewById(Resource.id.dg_tips_remark);
            remark2 = (TextView) view.findViewById(Resource.id.dg_tips_remark2);
            prev = (TextView) view.findViewById(Resource.id.dg_tips_negative);
            next = (TextView) view.findViewById(Resource.id.dg_tips_positive);
            onBind(view);
        }

        public abstract void onBind(View view);

        /**
         * Shows the HTML in the content view; a click on one of its links goes to the listener
         * with the link's URL.
         */
        protected void setContentHtml(String html, final OnUrlClickListener listener) {
            SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html));
            for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                final String url = span.getURL();
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                int flags = text.getSpanFlags(span);
                text.removeSpan(span);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) listener.onClick(widget, url);
                    }
                }, start, end, flags);
            }
            content.setText(text);
            content.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
