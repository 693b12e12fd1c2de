/*
 * Given candidate URLs, each with its expected text, a new thread fetches them in list order and
 * stops at the first match. It then calls the listener exactly once, with that index or with null.
 * fetch turns a failure, a timeout or a non-200 status into null, so such a candidate simply does
 * not match.
 */
package io.fennemex.oversea.distribute.util;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Probes the candidates in order, on its own thread, and reports the first whose body equals its
 * expected text, or null when none does. The listener runs on that thread.
 */
public class HostCheckTool {

    private final List<CheckCandidate> candidates;
    private final CheckResultListener listener;

    public HostCheckTool(Context context, List<CheckCandidate> candidates, CheckResultListener listener) {
        this.candidates = candidates;
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckResult result = null;
                // The loop also ends as soon as a result is set, so later candidates are never
                // fetched.
                for (int i = 0; i < candidates.size() && result == null; i++) {
                    // expectedBody must not be null. A null fetch never equals it, and the body is
                    // trimmed, so a trailing newline still matches.
                    if (candidates.get(i).expectedBody.equals(fetch(candidates.get(i).url))) {
                        result = new CheckResult(i);
                    }
                }
                listener.onResult(result);
            }
        }, "HostCheckTool").start();
    }

    private static String fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 5 seconds to connect and 5 seconds for each read, per candidate.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                return IoUtil.readTextStream(connection.getInputStream(), "UTF-8").trim();
            } finally {
                // Disconnects on every path once the connection is open, including a non-200
                // status.
                connection.disconnect();
            }
        } catch (Exception e) {
            LogUtil.d("HostCheckTool", url + ": " + e);
            return null;
        }
    }

    public static class CheckCandidate {
        final String url;
        final String expectedBody;

        public CheckCandidate(String url, String expectedBody) {
            this.url = url;
            this.expectedBody = expectedBody;
        }
    }

    public static class CheckResult {
        private final int index;

        CheckResult(int index) {
            this.index = index;
        }

        /**
         * The winning candidate's position in the list.
         */
        public int getIndex() {
            return index;
        }
    }

    public interface CheckResultListener {
        void onResult(CheckResult result);
    }
}
