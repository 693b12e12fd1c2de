/*
 * Shows a list of notices one at a time in a tips dialog, with prev and next buttons to page
 * through them and a final confirm that closes the dialog. The static show method creates the
 * fragment through the base class and installs a view binder. The binder's index field is the only
 * paging state, and each button press moves it and redraws the title, the HTML content and the
 * button labels. Links inside notice content open in CommonWebFragment, and the content's line
 * limit follows the screen orientation.
 */
package io.fennemex.oversea.distribute.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.fennemex.oversea.distribute.data.NoticeTO;
import io.fennemex.oversea.distribute.util.Resource;
import io.fennemex.oversea.distribute.util.StringResUtil;

import java.util.List;

public class NoticeFragment extends AbstractTipsFragment{

    /**
     * notices must hold at least one entry, because the first bind reads notices.get(0); returns
     * null when the base show yields no fragment.
     */
    public static NoticeFragment show(final Activity activity, final List<NoticeTO> notices, final OnCompleteListener completeListener) {
        Bundle args = new Bundle();
        args.putInt("KEY_CONTENT_LAYOUT_ID", Resource.layout.dg_tips_layout);

        final NoticeFragment fragment = show(activity, NoticeFragment.class, args);
        if (fragment == null) return null;
        fragment.setViewBinder(new TipsLayoutViewBinder() {
            int index = 0;

            @Override
            public void onBind(View view) {
                remark.setVisibility(View.GONE);

                prev.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (index <= 0) return;
                        index--;
                        showCurrentNotice();
                    }
                });
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On the last notice the button acts as confirm and dismisses and reports
                        // completion instead of advancing, so with 3 notices the third press of
                        // next finishes.
                        if (index >= notices.size() - 1) {
                            fragment.dismiss();
                            if (completeListener != null) completeListener.onComplete(1);
                            return;
                        }
                        index++;
                        showCurrentNotice();
                    }
                });

                // Reset so that a repeated bind starts again from the first notice.
                index = 0;
                showCurrentNotice();
            }

            private void showCurrentNotice() {
                String nextLabel = StringResUtil.get("tips_next");
                String doneLabel = StringResUtil.get("tips_confirm");
                String prevLabel = StringResUtil.get("tips_prev");

                NoticeTO notice = notices.get(index);
                title.setText(notice.getTitle());
                setContentHtml(notice.getContent(), new OnUrlClickListener() {
                    @Override
                    public void onClick(View view, String url) {
                        CommonWebFragment.show(activity, url);
                    }
                });

                // A single notice hides prev and labels next as confirm; otherwise prev is hidden
                // only on the first notice and next becomes confirm on the last.
                if (notices.size() == 1) {
                    prev.setVisibility(View.GONE);
                    next.setText(doneLabel);
                } else {
                    prev.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
                    prev.setText(prevLabel);
                    next.setText(index == notices.size() - 1 ? doneLabel : nextLabel);
                }
            }
        });

        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateMaxLines(newConfig);
    }

    private void updateMaxLines(Configuration newConfig) {
        // Portrait allows 15 lines of content, any other orientation 10.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((TextView) contentView.findViewById(Resource.id.dg_tips_content)).setMaxLines(15);
        } else {
            ((TextView) contentView.findViewById(Resource.id.dg_tips_content)).setMaxLines(10);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onConfigurationChanged only runs on a change, so the limit for the current orientation
        // is also applied here.
        updateMaxLines(getActivity().getResources().getConfiguration());
    }
}
