/*
 * Sample event logger whose init does nothing. Its five event hooks (bonus received, tutorial
 * complete, share, invite and custom) each pass the activity, third-party event name and
 * parameters unchanged to the same method in AbstractEventLogger, so its behaviour is exactly the
 * parent's.
 */
package io.fennemex.oversea.distribute.plugin.impl.sample;

import android.app.Activity;
import android.content.Context;

import io.fennemex.oversea.distribute.plugin.AbstractEventLogger;

import java.util.Map;

/**
 * 示例事件日志实现，各事件直接交由父类{@link io.fennemex.oversea.distribute.plugin.AbstractEventLogger}处理。
 */
public class EventLoggerImpl extends AbstractEventLogger {

    /**
     * No setup is performed, and the class holds no state of its own.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    protected void logBonusReceivedEvent(Activity activity, String thirdEventName, Map<String, String> eventParams) {
        super.logBonusReceivedEvent(activity, thirdEventName, eventParams);
    }

    @Override
    protected void logTutorialCompleteEvent(Activity activity, String thirdEventName, Map<String, String> eventParams) {
        super.logTutorialCompleteEvent(activity, thirdEventName, eventParams);
    }

    @Override
    protected void logShareEvent(Activity activity, String thirdEventName, Map<String, String> eventParams) {
        super.logShareEvent(activity, thirdEventName, eventParams);
    }

    @Override
    protected void logInviteEvent(Activity activity, String thirdEventName, Map<String, String> eventParams) {
        super.logInviteEvent(activity, thirdEventName, eventParams);
    }

    @Override
    protected void logCustomEvent(Activity activity, String thirdEventName, Map<String, String> eventParams) {
        super.logCustomEvent(activity, thirdEventName, eventParams);
    }

}
