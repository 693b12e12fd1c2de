/*
 * Installs itself as the default uncaught exception handler and keeps the one it replaces. Each
 * crash is written to a file in an internal log directory and then passed on to the previous
 * handler. Each init also reads the files kept from earlier runs, posts each one with the user id
 * taken from its name, and deletes a file only when the server reports success.
 */
package io.fennemex.oversea.distribute.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import io.fennemex.oversea.distribute.FennemexUser;
import io.fennemex.oversea.distribute.data.BaseTO;
import io.fennemex.oversea.distribute.data.Constants;
import io.fennemex.oversea.distribute.plugin.UserPluginManager;
import io.fennemex.oversea.distribute.request.ApiEntity;
import io.fennemex.oversea.distribute.request.GsonRequest;
import io.fennemex.oversea.distribute.request.RequestManager;
import io.fennemex.oversea.distribute.request.UriHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps each uncaught exception as a file under the app's FENNEMEX_LOG_DIR ("<time>_<fxUid>.log"),
 * then hands it on to the handler that was there before. The next init sends the kept files to
 * api/data/crashLogReport and deletes each one the server accepts.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final File logDir;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(File logDir, Thread.UncaughtExceptionHandler previous) {
        this.logDir = logDir;
        this.previous = previous;
    }

    public static void init(Context context) {
        // Under the app's internal files directory.
        File logDir = new File(context.getFilesDir(), Constants.FENNEMEX_LOG_DIR);
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skips installing when this class is already the handler, so repeated inits do not chain
        // it to itself and write each crash twice.
        if (!(current instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(logDir, current));
        }
        // The application context is used because the report requests outlive the caller.
        reportSavedLogs(context.getApplicationContext(), logDir);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            // With no user the id part is empty, giving a name like "123_.log".
            FennemexUser user = UserPluginManager.getInstance().getUser(null);
            // The directory may not exist before the first crash.
            logDir.mkdirs();
            IoUtil.saveFile(new File(logDir, System.currentTimeMillis() + "_" + (user == null ? "" : user.getUserId()) + ".log"),
                    trace.toString(), "UTF-8");
        } catch (Exception e) {
            // Saving is best effort; a failure here must not stop the hand-off below.
            e.printStackTrace();
        }
        // When no handler was set before, nothing further is done.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    private static void reportSavedLogs(Context context, File logDir) {
        File[] logs = logDir.listFiles();
        // Null when the directory is missing, which means no crash has been saved yet.
        if (logs == null) {
            return;
        }
        for (final File log : logs) {
            try {
                InputStream in = new FileInputStream(log);
                String text = IoUtil.readTextStream(in, "UTF-8");
                in.close();
                String name = log.getName();
                // The text between the first underscore and ".log": "123_u9.log" gives "u9", and
                // "123_.log" gives "".
                String fxUid = name.substring(name.indexOf('_') + 1, name.length() - ".log".length());
                ApiEntity api = UriHelper.getCrashReportApi(context, fxUid, text);
                // Only a success reply deletes the file; a failed or unanswered request leaves it
                // for the next init.
                Response.Listener<BaseTO<Object>> listener = new Response.Listener<BaseTO<Object>>() {
                    @Override
                    public void onResponse(BaseTO<Object> response) {
                        if (response != null && response.isSuccess()) {
                            log.delete();
                        }
                    }
                };
                RequestManager.startRequest(context, new GsonRequest<>(Request.Method.POST, api.url, listener, null, api.params,
                        new TypeToken<BaseTO<Object>>() {
                        }.getType()));
            } catch (Exception e) {
                // Caught per file, so one unreadable log does not stop the others from being sent.
                e.printStackTrace();
            }
        }
    }
}
