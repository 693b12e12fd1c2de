/*
 * Hosts the user center dialog: a header with back button, title, tips text and customer service
 * entry above one content area where child pages (main, link, switch) are stacked. show turns the
 * game's role map into a nested Bundle and picks the skin mode before the fragment is created.
 * onViewCreated rebuilds the role info and enables customer service only when the plugin supports
 * it. onActivityCreated creates the main-thread Handler and pushes the main page; from then on
 * push and pop keep the backstack map and the fragment transactions in step. The back button and
 * back key pop pages until only one is left.
 */
package io.fennemex.oversea.distribute.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.fennemex.oversea.distribute.FennemexUser;
import io.fennemex.oversea.distribute.data.FennemexConfig;
import io.fennemex.oversea.distribute.plugin.CustomServicePluginManager;
import io.fennemex.oversea.distribute.plugin.ICustomerService;
import io.fennemex.oversea.distribute.plugin.PluginFactory;
import io.fennemex.oversea.distribute.plugin.UserPluginManager;
import io.fennemex.oversea.distribute.ui.skin.SkinContextThemeWrapper;
import io.fennemex.oversea.distribute.ui.skin.SkinMode;
import io.fennemex.oversea.distribute.util.LogUtil;
import io.fennemex.oversea.distribute.util.Resource;
import io.fennemex.oversea.distribute.util.StringResUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserCenterFragment extends BaseFragment implements IStackFragmentManager, View.OnClickListener {
    /**
     * Page names double as fragment tags and backstack keys.
     */
    public static final String PAGE_MAIN = "usercenter_main";
    public static final String PAGE_LINK = "usercenter_link";
    public static final String PAGE_SWITCH = "usercenter_switch";
    private static final String TAG = "UserCenterFragment";

    // 游戏传入的角色信息, 用key定义
    public static final String KEY_ROLE_INFO = "key_role_info";

    private View back;
    private TextView title;
    private TextView customerService;
    private ImageView customerServiceIcon;
    private TextView tips;

    /**
     * Filled from the arguments in onViewCreated; it stays null when show got no role map, and
     * then customer service is hidden.
     */
    private Map<String, String> roleInfo = null;
    private Handler fragmentHandler;
    private Runnable fragmentRunnable;
    /**
     * Marks the icon as selected while the customer service plugin reports new messages;
     * registered in onViewCreated and removed in onDestroyView.
     */
    private ICustomerService.OnNewMessageCallback onNewMessageCallback = new ICustomerService.OnNewMessageCallback() {
        @Override
        public void onNewMessage(boolean hasNew, Object extra) {
            LogUtil.d("customService", "onNewMessage " + hasNew);
            customerServiceIcon.setSelected(hasNew);
        }
    };

    /**
     * Insertion order is stack order: the last key is the visible page, and pages below it are
     * hidden rather than removed.
     */
    private LinkedHashMap<String, BaseStackFragment> backstack = new LinkedHashMap<>();

    public static BaseFragment show(Activity activity, Map<String, String> roleInfo) {
        Bundle args = new Bundle();
        args.putInt("KEY_CONTENT_LAYOUT_ID", Resource.layout.dg_usercenter_layout);
        // The skin mode is only set when role info is given; otherwise the current mode is left
        // unchanged.
        if (roleInfo != null) {
            Bundle roleBundle = new Bundle();
            for (Map.Entry<String, String> entry : roleInfo.entrySet()) {
                roleBundle.putString(entry.getKey(), entry.getValue());
            }
            args.putBundle(KEY_ROLE_INFO, roleBundle);
            String skinMode = roleInfo.get("dg_usercenter_mode");
            if (TextUtils.isEmpty(skinMode)) {
                skinMode = getDefSkinMode(activity);
            }
            // Only "1" selects the solid skin; any other value, including the "0" fallback,
            // selects flat.
            SkinMode.setCurrentMode("1".equals(skinMode) ? SkinMode.MODE_SOLID : SkinMode.MODE_FLAT);
        }

        return show(activity, UserCenterFragment.class, args);
    }

    /**
     * Returns the configured skin mode as a string, or "0" when no config is loaded.
     */
    private static String getDefSkinMode(Context context) {
        FennemexConfig config = PluginFactory.getInstance().getConfig(context);
        if (config == null) return "0";
        return String.valueOf(config.getSkinMode());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Ignores the inflater passed in and uses the one SkinContextThemeWrapper returns for
        // context.
        return super.onCreateView(SkinContextThemeWrapper.getLayoutInflater(context), container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        back = view.findViewById(Resource.id.dg_usercenter_back);
        title = (TextView) view.findViewById(Resource.id.dg_usercenter_title);
        customerService = (TextView) view.findViewById(Resource.id.dg_usercenter_service);
        customerServiceIcon = (ImageView) view.findViewById(Resource.id.dg_usercenter_service_icon);
        tips = (TextView) view.findViewById(Resource.id.dg_usercenter_tips);

        customerService.setText(StringResUtil.get("usercenter_help"));
        tips.setMovementMethod(ScrollingMovementMethod.getInstance());

        back.setOnClickListener(this);
        customerService.setOnClickListener(this);
        customerServiceIcon.setOnClickListener(this);

        Bundle args = getArguments();
        Bundle roleBundle = args.getBundle(KEY_ROLE_INFO);
        if (roleBundle != null) {
            // 游戏传角色信息
            roleInfo = new HashMap<>();
            roleInfo.put("KEY_ACCOUNT_ID", roleBundle.getString("KEY_ACCOUNT_ID", ""));
            roleInfo.put("KEY_ROLE_ID", roleBundle.getString("KEY_ROLE_ID", ""));
            roleInfo.put("KEY_ROLE_NAME", roleBundle.getString("KEY_ROLE_NAME", ""));
            roleInfo.put("KEY_SERVER_ID", roleBundle.getString("KEY_SERVER_ID", ""));
        }
        // INVISIBLE rather than GONE keeps the header layout the same whether or not customer
        // service is offered.
        if (roleInfo != null && CustomServicePluginManager.getInstance().isSupportMethod("show")) {
            customerService.setVisibility(View.VISIBLE);
            customerServiceIcon.setVisibility(View.VISIBLE);
            ViewCompat.setBackground(customerServiceIcon, SkinMode.getModeDrawable(context, "dg_usercenter_kefu"));
            CustomServicePluginManager.getInstance().setRoleInfo(roleInfo);
            CustomServicePluginManager.getInstance().setOnNewMessageCallback(onNewMessageCallback);
        } else {
            customerService.setVisibility(View.INVISIBLE);
            customerServiceIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops the plugin from calling back into an icon view whose layout has been
        // torn down.
        CustomServicePluginManager.getInstance().removeOnNewMessageCallback(onNewMessageCallback);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Handler must exist before push, which may post to it on older platforms, and push
        // also needs the header views set in onViewCreated.
        fragmentHandler = new Handler(Looper.getMainLooper());
        push(PAGE_MAIN);
    }

    /**
     * Maps a page name to its class and layout. An unknown name pushes nothing but still clears
     * the title and updates the tips. The main page has an empty title.
     */
    void push(String name) {
        Bundle args = new Bundle();
        String titleStr = "";
        Class<? extends BaseStackFragment> clazz = null;
        if (PAGE_MAIN.equals(name)) {
            clazz = UserCenterMainContent.class;
            args.putInt("KEY_CONTENT_LAYOUT_ID", Resource.layout.dg_usercenter_main_content);
        } else if (PAGE_LINK.equals(name)) {
            clazz = UserCenterLinkContent.class;
            args.putInt("KEY_CONTENT_LAYOUT_ID", Resource.layout.dg_usercenter_link_content);
            titleStr = StringResUtil.get("usercenter_link");
        } else if (PAGE_SWITCH.equals(name)) {
            clazz = UserCenterSwitchContent.class;
            args.putInt("KEY_CONTENT_LAYOUT_ID", Resource.layout.dg_usercenter_switch_content);
            titleStr = StringResUtil.get("usercenter_switch");
        }
        if (clazz != null) push(clazz, args, name);
        title.setText(titleStr);
        setTips(name);
    }

    @Override
    public void push(final Class<? extends BaseStackFragment> fragmentClazz, final Bundle args, final String tag) {
        boolean useHandler;
        final FragmentManager manager;
        // Below API 17 there is no child fragment manager, so pages go into the activity's manager
        // and the transaction is posted to the main looper; from API 17 on it runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            useHandler = true;
            manager = getFragmentManager();
        } else {
            useHandler = false;
            manager = getChildFragmentManager();
        }

        fragmentRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction ft = manager.beginTransaction();
                // The current top is hidden before the target is shown or added, so only one page
                // is visible.
                if (backstack.size() > 0) {
                    List<String> keys = new ArrayList<String>(backstack.keySet());
                    ft.hide(backstack.get(keys.get(keys.size() - 1)));
                }

                Fragment exist = manager.findFragmentByTag(tag);
                // Pushing a tag that already exists shows that page again and drops every entry
                // after it, from both the map and the transaction. iterator.remove keeps the walk
                // valid while the map shrinks.
                if (exist != null) {  //exist, pop to the fragment
                    LogUtil.d(TAG, "push already exist, pop to " + tag);
                    // With backstack main, link, switch, pushing link hides switch, shows link and
                    // then removes switch, leaving main, link.
                    ft.show(exist);

                    boolean poped = false;
                    Set<Map.Entry<String, BaseStackFragment>> entrySet = backstack.entrySet();
                    Iterator<Map.Entry<String, BaseStackFragment>> iterator = entrySet.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, BaseStackFragment> entry = iterator.next();
                        if (poped) {
                            iterator.remove();
                            ft.remove(entry.getValue());
                        } else {
                            if (entry.getKey().equals(tag)) {
                                poped = true;
                            }
                        }
                    }
                } else {  //push new fragment
                    LogUtil.d(TAG, "push " + tag);
                    try {
                        // Needs an accessible no-argument constructor; on a reflection failure the
                        // error is only printed, and the transaction still commits the hide.
                        BaseStackFragment newFragment = fragmentClazz.getDeclaredConstructor().newInstance();
                        newFragment.setArguments(args);
                        newFragment.setStackFragmentManager(UserCenterFragment.this);

                        // findFragmentByTag matches this tag when the same page is pushed later.
                        ft.add(Resource.id.dg_usercenter_content, newFragment, tag);

                        backstack.put(tag, newFragment);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                }

                // executePendingTransactions applies the change before run returns, so on the
                // direct path the fragments match backstack by the time push returns.
                ft.commitAllowingStateLoss();
                manager.executePendingTransactions();
            }
        };

        if (useHandler) {
            fragmentHandler.post(fragmentRunnable);
        } else {
            fragmentRunnable.run();
        }
    }

    @Override
    public void pop() {
        // An empty stack has nothing to show, so nothing is scheduled.
        if (backstack.isEmpty()) return;

        boolean useHandler = false;
        final FragmentManager manager;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            useHandler = true;
            manager = getFragmentManager();
        } else {
            manager = getChildFragmentManager();
        }

        fragmentRunnable = new Runnable() {
            @Override
            public void run() {
                BaseStackFragment toShow;
                FragmentTransaction ft = manager.beginTransaction();

                List<String> keys = new ArrayList<String>(backstack.keySet());
                // With one page, that page is shown again and kept. Otherwise the top page is
                // removed from both the map and the fragments, and the one beneath is shown, so
                // main, link becomes main.
                if (backstack.size() == 1) {
                    toShow = backstack.get(keys.get(0));
                } else {
                    toShow = backstack.get(keys.get(keys.size() - 2));
                    ft.remove(backstack.remove(keys.get(keys.size() - 1)));
                }
                ft.show(toShow);

                ft.commitAllowingStateLoss();
                manager.executePendingTransactions();

                // Popping always clears the title, which matches the empty title of the main page.
                title.setText("");
            }
        };

        if (useHandler) {
            fragmentHandler.post(fragmentRunnable);
        } else {
            fragmentRunnable.run();
        }
        // On the posted path this runs before the transaction does, so the main-page tips appear
        // ahead of the page switch.
        setTips(PAGE_MAIN);
    }

    @Override
    protected boolean onBackPressed() {
        // true tells the caller the press was used for a pop; with only one page left, false
        // passes the press on.
        if (backstack.size() <= 1) {
            return false;
        } else {
            pop();
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == Resource.id.dg_usercenter_back) {
            // From the last remaining page the header back button closes the whole dialog;
            // otherwise it pops one page.
            if (backstack.size() <= 1) {
                dismiss();
            } else {
                pop();
            }
        } else if (id == Resource.id.dg_usercenter_service || id == Resource.id.dg_usercenter_service_icon) {
            if (roleInfo != null) {
                // The flag is written into the shared roleInfo map, so it stays set for later
                // calls; a null roleInfo is passed to the plugin as is.
                roleInfo.put("dgcs_show_type", "1");
            }
            CustomServicePluginManager.getInstance().show(getActivity(), roleInfo);
        }
    }

    void setTips(String pageName) {
        // The tip text depends on whether the user has any bind info and whether the page is the
        // switch page. A user with one bind info on the link page gets usercenter_tips_bound, and
        // a null user counts as unbound.
        FennemexUser user = UserPluginManager.getInstance().getUser(getActivity());
        if (user == null || user.getBindInfos() == null || user.getBindInfos().isEmpty()) {
            if (PAGE_SWITCH.equals(pageName)) {
                tips.setText(StringResUtil.get("usercenter_tips_switch"));
            } else {
                tips.setText(StringResUtil.get("usercenter_tips"));
            }
        } else {
            if (PAGE_SWITCH.equals(pageName)) {
                tips.setText(StringResUtil.get("usercenter_tips_switch_bound"));
            } else {
                tips.setText(StringResUtil.get("usercenter_tips_bound"));
            }
        }
    }
}
