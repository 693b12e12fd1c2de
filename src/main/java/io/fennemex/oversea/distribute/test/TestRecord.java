package io.fennemex.oversea.distribute.test;

/**
 * One recorded SDK call for the test logger: the call's record name and its parameters as text.
 */
public class TestRecord {
    public final String name;
    public final String params;

    public TestRecord(String name, String params) {
        this.name = name;
        this.params = params;
    }
}
