/*
 * Shows a web page in a BaseFragment with back, forward, refresh and close controls. show puts the
 * url, an optional order id and the web layout id into the arguments bundle and opens the fragment
 * from them. onViewCreated wires the controls, installs clients that keep the progress bar, title
 * and button states in step with loading, then loads the url. The close button and a back press on
 * the first page both reach endPayment, which reads and clears the order id in those same
 * arguments.
 */
package io.fennemex.oversea.distribute.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.fennemex.oversea.distribute.plugin.PayPluginManager;
import io.fennemex.oversea.distribute.util.Resource;

/**
 * A web page with back, forward, refresh and close. Opened with an order id it is the web
 * payment page: closing it ends that payment through PayPluginManager.
 */
public class CommonWebFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys; the order id key doubles as the flag that a payment is still open.
     */
    private static final String KEY_URL = "KEY_URL";
    private static final String KEY_ORDER_ID = "KEY_ORDER_ID";

    private TextView title;
    private View back;
    private View forward;
    private ProgressBar progressBar;
    private WebView webView;

    /**
     * A plain page: with no order id, closing it reports nothing.
     */
    public static CommonWebFragment show(Activity activity, String url) {
        return show(activity, url, null);
    }

    public static CommonWebFragment show(Activity activity, String url, String orderId) {
        Bundle args = new Bundle();
        args.putInt("KEY_CONTENT_LAYOUT_ID", Resource.layout.dg_web_layout);
        args.putString(KEY_URL, url);
        // A null order id is stored as is, so endPayment later finds null and does nothing.
        args.putString(KEY_ORDER_ID, orderId);
        return show(activity, CommonWebFragment.class, args);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        title = (TextView) view.findViewById(Resource.id.dg_web_title);
        back = view.findViewById(Resource.id.dg_web_back);
        forward = view.findViewById(Resource.id.dg_web_forward);
        progressBar = (ProgressBar) view.findViewById(Resource.id.dg_web_progressbar);
        webView = (WebView) view.findViewById(Resource.id.dg_webview);

        back.setOnClickListener(this);
        forward.setOnClickListener(this);
        view.findViewById(Resource.id.dg_web_refresh).setOnClickListener(this);
        view.findViewById(Resource.id.dg_web_close).setOnClickListener(this);

        // JavaScript and DOM storage are turned on for every page loaded here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                // History changes as a navigation starts and again when it ends, so the buttons
                // are refreshed at both points.
                updateButtons();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                updateButtons();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String text) {
                title.setText(text);
            }
        });
        // Before the first load the history is empty, so back and forward start disabled.
        updateButtons();
        webView.loadUrl(getArguments().getString(KEY_URL));
    }

    private void updateButtons() {
        back.setEnabled(webView.canGoBack());
        forward.setEnabled(webView.canGoForward());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Resource.id.dg_web_back) {
            // Checked again because the enabled states are refreshed only on page start and finish
            // and can lag the history.
            if (webView.canGoBack()) webView.goBack();
        } else if (id == Resource.id.dg_web_forward) {
            if (webView.canGoForward()) webView.goForward();
        } else if (id == Resource.id.dg_web_refresh) {
            webView.reload();
        } else if (id == Resource.id.dg_web_close) {
            // The fragment is dismissed first, then the open payment, if any, is ended as
            // cancelled.
            dismiss();
            endPayment();
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Back walks the page history first; on the first page it closes like the close button.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        endPayment();
        // Returning false leaves this back press unconsumed here, after the payment has been
        // ended.
        return false;
    }

    /**
     * The page gives no result to the app, so a web payment closed here ends as cancelled (the
     * server settles the order). Once per order.
     */
    private void endPayment() {
        Bundle args = getArguments();
        if (args.getString(KEY_ORDER_ID) != null) {
            // The id is removed before the callback, so a later close or back press finds null and
            // sends no second cancel.
            args.remove(KEY_ORDER_ID);
            PayPluginManager.getInstance().onPayCancel();
        }
    }
}
