/*
 * Singleton that loads every event-log plugin in init and relays each logged event to all of them
 * in list order. init must run first, or logEvent only logs an error.
 */
package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import io.fennemex.oversea.distribute.util.LogUtil;

import java.util.List;
import java.util.Map;

public class EventLoggerPluginManager implements IEventLogger {

    private static final String TAG = "EventLoggerPluginManager";
    private List<IEventLogger> impls;
    private static class Holder{
        private static final EventLoggerPluginManager INSTANCE = new EventLoggerPluginManager();
    }
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static EventLoggerPluginManager getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * @param activity required by some channels to update events
     * @param eventName event key
     * @param eventParams event parameters，可选
     */
    @Override
    public void logEvent(Activity activity, String eventName, Map<String, String> eventParams) {
        // A null or empty event name is rejected before any plugin is consulted.
        if(TextUtils.isEmpty(eventName)){
            LogUtil.e(TAG, "eventName is empty!");
            return;
        }
        if(notImpl()){
            LogUtil.e(TAG,"no eventLog impl");
            return;
        }
        for(IEventLogger impl:impls){
            // Each plugin call is wrapped separately, so an exception from one logger is printed
            // and the remaining loggers still receive the event.
            try{
                impl.logEvent(activity, eventName, eventParams);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }



    @Override
    public void init(Context applicationContext) {
        // Replaces any earlier list; each loaded plugin is then initialized in order.
        impls = PluginFactory.getInstance().initPlugin(applicationContext, IPlugin.PLUGIN_TYPE_EVENT_LOG, IEventLogger.class);
        if(notImpl()){
            LogUtil.e(TAG,"no eventLog impl initialized");
            return;
        }
        for(IEventLogger impl:impls){
            impl.init(applicationContext);
        }
    }
    private boolean notImpl(){
        return (impls==null || impls.isEmpty());
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Always false, whatever the method name and whether plugins are loaded.
        return false;
    }
}
