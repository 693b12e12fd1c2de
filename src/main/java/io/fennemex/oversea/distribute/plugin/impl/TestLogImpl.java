/*
 * Records SDK interface calls for testing, both in memory, grouped by call name, and as text lines
 * appended to a per-day log file. Each put first writes the record to disk, then adds it to the
 * list kept for its name. init resets the in-memory history and logs an INIT record. checkLog
 * compares the recorded names with a fixed list of required calls and reports which never
 * occurred.
 */
package io.fennemex.oversea.distribute.plugin.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import io.fennemex.oversea.distribute.FennemexSdk;
import io.fennemex.oversea.distribute.plugin.ITestLogger;
import io.fennemex.oversea.distribute.test.TestConstants;
import io.fennemex.oversea.distribute.test.TestRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 测试日志实现，记录接口调用并按天写入日志文件，实现{@link io.fennemex.oversea.distribute.plugin.ITestLogger}接口。
 */
public class TestLogImpl implements ITestLogger, TestConstants {

    private static SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * LinkedHashMap keeps names in the order first seen, and each list keeps its records in call
     * order.
     */
    private Map<String, List<TestRecord>> history = new LinkedHashMap<>();
    private Context context;

    @Override
    public void put(TestRecord record) {
        // The file write comes first and catches its own exceptions, so a failed write never stops
        // the in-memory entry from being added.
        saveRecord(record);
        if (history.containsKey(record.name)) {
            history.get(record.name).add(record);
        } else {
            List<TestRecord> list = new ArrayList<>();
            list.add(record);
            history.put(record.name, list);
        }
    }

    @Override
    public List<TestRecord> get(String method) {
        return history.get(method);
    }

    @Override
    public Map<String, List<TestRecord>> getAll() {
        return history;
    }

    @Override
    public String checkLog(Activity activity) {
        if (history.isEmpty()) {
            return "没有任何接口的调用记录";
        }

        // Every name in this array counts as required. Any name that is not a key in history goes
        // into result in array order: a history holding only INIT and LOGIN_GUEST yields all the
        // other entries.
        String[] allMethods = new String[]{
                INIT,
                LOGIN_GUEST,
                LOGIN_GOOGLE,
                LOGIN_FACEBOOK,
                LOGIN_NEW_ACCOUNT,
                BIND_GOOGLE,
                BIND_FACEBOOK,
                UNBIND_GOOGLE,
                UNBIND_FACEBOOK,
                SUBMIT_ROLE_INFO,
                PAY,
                LOGOUT,
                EXIT,
                ON_CREATE,
                ON_PAUSE,
                ON_RESUME,
                ON_ACTIVITY_RESULT,
                ON_NEW_INTENT,
                LOAD_AD,
                SHOW_AD,
                LOG_EVENT,
        };

        List<String> result = new ArrayList<>();
        for (int i = 0; i < allMethods.length; i++) {
            if (!history.containsKey(allMethods[i])) {
                result.add(allMethods[i]);
            }
        }

        if (result.isEmpty()) {
            return "必接的接口都已调用";
        } else {
            return "以下接口没有被调用:" + result.toString();
        }
    }

    @Override
    public void init(Context context) {
//        为了避免多次初始化导致多次添加接口调用记录，重置内部变量
        history = new LinkedHashMap<>();
        this.context = context;
        // Because put also appends to the log file, every init adds another INIT line to the day's
        // file, even though the in-memory history starts fresh.
        put(new TestRecord(INIT, ""));
    }

    @Override
    public boolean isSupportMethod(String method) {
        return false;
    }

    private static void saveRecord(TestRecord record) {
        try {
            // The directory is resolved again on every write. A null result, from unmounted
            // external storage or a null fallback directory, means the record is not written to
            // disk, and no error is raised.
            String rootDir = getTestLogDir(FennemexSdk.getInstance().getApplication());
            if (rootDir != null) {
                String fileName = "sdk-" + mSimpleDateFormat.format(new Date()) + ".log";
                String textContent = "name:" + record.name + "," + "params:" + record.params + '\n';
                // Append mode keeps earlier records from the same day in the file. The format
                // pattern yields one file per calendar day, and try-with-resources closes the
                // stream even if write throws.
                try (FileOutputStream fs = new FileOutputStream(rootDir + "/" + fileName, true)) {
                    fs.write(textContent.getBytes());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getTestLogDir(Context context) {
        String targetPath = null;
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdCardExist) {
            // Prefers a hidden folder under the external storage root. If it cannot be created or
            // written, the code falls back to the app's own external files subfolder, testLogs,
            // which can itself be null.
            String absLogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.fennemex/testLogs";
            File dirFile = new File(absLogPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            if (!dirFile.exists() || !dirFile.canWrite()) {
                dirFile = context.getExternalFilesDir("testLogs");
            }
            if (dirFile != null) {
                targetPath = dirFile.getAbsolutePath();
            }
        }
        return targetPath;
    }
}
