package io.fennemex.oversea.distribute.test;

/**
 * The test logger's record names; TestLogImpl.checkLog lists them as literals.
 */
public interface TestConstants {
}
