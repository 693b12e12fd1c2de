/*
 * Singleton facade for customer-service plugins. init asks PluginFactory for every
 * customer-service implementation and initializes each one. setRoleInfo, show, message callbacks
 * and the two reflective helpers talk only to the first implementation in the list. Every method
 * except removeOnNewMessageCallback and isSupportMethod returns silently when init has not run or
 * found nothing, so init must come first. New-message events reach callers through one internal
 * listener registered with that first implementation, which relays them to the callback set.
 */
package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import io.fennemex.oversea.distribute.util.LogUtil;
import io.fennemex.oversea.distribute.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomServicePluginManager implements ICustomerService {

    private CustomServicePluginManager(){}
    private List<ICustomerService> impls;
    private Set<OnNewMessageCallback> onNewMessageCallbackSet;
    /**
     * Holder idiom: the instance is created when getInstance first touches Holder, and class
     * initialization makes that happen once.
     */
    private static class Holder{
        private static CustomServicePluginManager INSTANCE = new CustomServicePluginManager();
    }
    public static CustomServicePluginManager getInstance(){
        return Holder.INSTANCE;
    }
    @Override
    public void init(Context applicationContext) {
        // Replaces any earlier list, so calling init again reloads and re-initializes the plugins.
        impls = PluginFactory.getInstance().initPlugin(applicationContext, IPlugin.PLUGIN_TYPE_CUSTOMER_SERVICE,ICustomerService.class);
        if(notImpl()){
            LogUtil.e("CsPlugin", "no customer service impl initialized");
            return;
        }
        for(ICustomerService impl:impls){
            impl.init(applicationContext);
        }
    }

    @Override
    public void setRoleInfo(Map<String, String> params) {
        if(notImpl()){
            return;
        }
        ICustomerService impl = impls.get(0);
        impl.setRoleInfo(params);
    }

    private boolean notImpl(){
        return (impls==null || impls.isEmpty());
    }
    @Override
    public boolean isSupportMethod(String methodName) {
        // Ignores methodName and answers true whenever at least one implementation was loaded.
        return !notImpl();
    }
    /**
     * 拉起客服页
     *
     * @param activity 拉起客服页的 Activity;
     * @param extra    扩展参数，可传递null
     */
    @Override
    public void show(Activity activity, Map<String, String> extra) {
        // When Util.isFastDoubleClick(3000) flags the call as a repeat, it is dropped and logged.
        // This check runs before the implementation check.
        if(Util.isFastDoubleClick(3000)){
            Log.e("CsPlugin", "debounce fast click! why are you in such a fucking hurry!");
            return;
        }
        if(notImpl()){
            return;
        }
        ICustomerService impl = impls.get(0);
        impl.show(activity, extra);

    }

    /**
     * This single listener is handed to the first implementation. It fans each notification out to
     * every registered callback, in HashSet order, over a copy, so a callback may remove itself.
     */
    private OnNewMessageCallback internalOnNewMessageCallback = new OnNewMessageCallback() {
        @Override
        public void onNewMessage(boolean hasNew, Object extra) {
            if(onNewMessageCallbackSet==null){
                return;
            }
            for(OnNewMessageCallback onNewMessageCallback:new HashSet<>(onNewMessageCallbackSet)){
                onNewMessageCallback.onNewMessage(hasNew, extra);
            }
        }
    };
    /**
     * 设置客服消息回调
     * @param onNewMessageCallback
     */
    @Override
    public void setOnNewMessageCallback(OnNewMessageCallback onNewMessageCallback) {
        if(notImpl()){
            return;
        }
        // The internal listener is registered with the first implementation only when the set is
        // null or empty. After every callback has been removed, the next add makes a new set and
        // registers the listener again.
        if(onNewMessageCallbackSet==null || onNewMessageCallbackSet.isEmpty()){
            onNewMessageCallbackSet = new HashSet<>();
            ICustomerService impl = impls.get(0);
            impl.setOnNewMessageCallback(internalOnNewMessageCallback);
        }
        // A HashSet ignores an equal callback added twice, so that callback is notified once per
        // event.
        onNewMessageCallbackSet.add(onNewMessageCallback);
    }

    /**
     * Only drops the callback from the set; the internal listener stays registered with the
     * implementation.
     */
    public void removeOnNewMessageCallback(OnNewMessageCallback onNewMessageCallback){
        if(onNewMessageCallbackSet!=null){
            onNewMessageCallbackSet.remove(onNewMessageCallback);
        }
    }

    /**
     * 设置接口语言
     * @param activity
     * @param languageCode
     */
    public void setGameLanguage(Activity activity, String languageCode){
        if(notImpl()){
            return;
        }
        ICustomerService impl = impls.get(0);
        // The support string must match this exact text. getDeclaredMethod finds only methods
        // declared on the implementation's own class, not inherited ones, and any lookup or
        // invocation failure is printed and swallowed.
        if(impl.isSupportMethod("setGameLanguage(Activity,String)")){
            try {
                Method method = impl.getClass().getDeclaredMethod("setGameLanguage", Activity.class, String.class);
                method.invoke(impl, activity, languageCode);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查客服是否有新消息
     */
    public void checkNewMessage(Activity activity){
        if(notImpl()){
            return;
        }
        ICustomerService impl = impls.get(0);
        // Follows the setGameLanguage pattern: support is asked with the exact string, the method
        // is then found reflectively, and any failure is only printed.
        if(impl.isSupportMethod("checkNewMessage(Activity)")){
            try {
                Method method = impl.getClass().getDeclaredMethod("checkNewMessage", Activity.class);
                method.invoke(impl, activity);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

}
