/*
 * Forwards test-record storage and queries to the first loaded ITestLogger plugin, and returns
 * empty results when none is loaded. The list starts empty, and init() resets it to empty when
 * nothing loads, so before init() or without plugins each method does nothing or returns an empty
 * result. Any plugins after the first are initialized but receive no other calls.
 */
package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.RestrictTo;

import io.fennemex.oversea.distribute.test.TestRecord;
import io.fennemex.oversea.distribute.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TestLogPluginManager implements ITestLogger {

    /**
     * Starts as an empty list, so calls made before init() see notImpl() and return early.
     */
    private List<ITestLogger> impls = new ArrayList<>();

    private TestLogPluginManager() {

    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static TestLogPluginManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static TestLogPluginManager INSTANCE = new TestLogPluginManager();
    }

    /**
     * Wraps type and value into a TestRecord; the early return skips building the record when no
     * plugin exists.
     */
    public void put(String type, String value) {
        if (notImpl()) {
            return;
        }
        put(new TestRecord(type, value));
    }

    @Override
    public void put(final TestRecord record) {
        if (notImpl()) {
            return;
        }
        impls.get(0).put(record);
    }

    @Override
    public List<TestRecord> get(String type) {
        if (notImpl()) {
            return new ArrayList<>();
        }
        return impls.get(0).get(type);
    }

    @Override
    public Map<String, List<TestRecord>> getAll() {
        if (notImpl()) {
            return new LinkedHashMap<>();
        }
        return impls.get(0).getAll();
    }

    @Override
    public String checkLog(Activity activity) {
        if (notImpl()) {
            return "";
        }
        return impls.get(0).checkLog(activity);
    }

    @Override
    public boolean isSupportMethod(String extraMethodName) {
        return false;
    }

    @Override
    public void init(Context context) {
        // A null result (type not configured) or an empty list from PluginFactory is replaced with
        // an empty list.
        impls = PluginFactory.getInstance().initPlugin(context, IPlugin.PLUGIN_TYPE_TEST_LOG, ITestLogger.class);
        if (notImpl()) {
            LogUtil.e("TestLog", "no test impl initialized");
            impls = new ArrayList<>();
            return;
        }
        for (ITestLogger impl : impls) {
            impl.init(context);
        }
    }

    private boolean notImpl() {
        return impls == null || impls.isEmpty();
    }
}
