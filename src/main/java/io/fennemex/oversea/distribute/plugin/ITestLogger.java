package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;

import io.fennemex.oversea.distribute.test.TestRecord;

import java.util.List;
import java.util.Map;

public interface ITestLogger extends IPlugin {

    void put(TestRecord record);

    List<TestRecord> get(String name);

    Map<String, List<TestRecord>> getAll();

    /**
     * A text telling which of the required SDK calls were never made.
     */
    String checkLog(Activity activity);
}
