/*
 * Loads the user plugins once in init, then serves login, bind, unbind, logout and role submission
 * for the whole SDK. A call is either forwarded to the IUser impl whose getPlatform matches the
 * requested type, or handled here with a POST request. The public doThirdLoginRequest,
 * doThirdBindRequest, onLogoutSuccess and the cancel and failure methods are how an impl reports
 * back. Shared state is the logged-in user and the impl that signed in: both are set on login
 * success and cleared only when the server confirms a logout. A guest login keeps the server's
 * fxUid in preferences so the next guest login reuses that account.
 */
package io.fennemex.oversea.distribute.plugin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import io.fennemex.oversea.distribute.FennemexSdk;
import io.fennemex.oversea.distribute.FennemexUser;
import io.fennemex.oversea.distribute.RoleInfo;
import io.fennemex.oversea.distribute.data.BaseTO;
import io.fennemex.oversea.distribute.data.Constants;
import io.fennemex.oversea.distribute.data.FennemexConfig;
import io.fennemex.oversea.distribute.data.LoginTO;
import io.fennemex.oversea.distribute.data.NoticeTO;
import io.fennemex.oversea.distribute.data.PlatformType;
import io.fennemex.oversea.distribute.data.StatusCode;
import io.fennemex.oversea.distribute.request.ApiEntity;
import io.fennemex.oversea.distribute.request.GsonRequest;
import io.fennemex.oversea.distribute.request.RequestManager;
import io.fennemex.oversea.distribute.request.UriHelper;
import io.fennemex.oversea.distribute.ui.NoticeFragment;
import io.fennemex.oversea.distribute.ui.UserCenterFragment;
import io.fennemex.oversea.distribute.util.LogUtil;
import io.fennemex.oversea.distribute.util.PrefUtil;
import io.fennemex.oversea.distribute.util.StringResUtil;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that routes login, bind and logout to the loaded IUser plugins (plugin type 1), sends
 * the account requests, keeps the logged-in user and passes every result on to the game's
 * callbacks from FennemexSdk.
 */
public class UserPluginManager implements IUserCenter {

    private static final String TAG = "UserPluginManager";
    /**
     * Preference key of the fxUid from the last guest login; it is sent with the next guest login
     * request, so the same guest account comes back.
     */
    private static final String PREF_GUEST_FX_UID = "dg_guest_fxUid";
    /**
     * Loaded impls in the order PluginFactory returns them; after init found none this is an empty
     * list, not null.
     */
    private List<IUser> userImpl;
    /**
     * The impl of the platform that last logged in. When it is null the manager does logout and
     * role submission on its own.
     */
    private IUser currentImpl;
    /**
     * Logged-in user; bind, unbind, logout and submitRoleInfo answer NOT_LOGIN while it is null.
     */
    private FennemexUser user;

    private UserPluginManager() {

    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static UserPluginManager getInstance() {
        // Holder's field is created when Holder is first loaded, which the JVM does once and
        // thread-safely on the first call here.
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static UserPluginManager INSTANCE = new UserPluginManager();
    }

    @Override
    public void init(final Context context) {
        // The list is kept before the plugins' init, because AutoUserImpl asks for the default
        // impl while it initialises.
        userImpl = PluginFactory.getInstance().initPlugin(context, IPlugin.PLUGIN_TYPE_USER, IUser.class);
        // With no plugins the list becomes empty, so the loops elsewhere need no null check; login
        // for any type but guest then fails with NOT_IMPL.
        if (notImpl()) {
            LogUtil.e(TAG, "no user impl initialized");
            userImpl = new ArrayList<>();
            return;
        }
        for (IUser impl : userImpl) {
            impl.init(context);
        }
    }

    private boolean notImpl() {
        return userImpl == null || userImpl.isEmpty();
    }

    /**
     * Null when nobody is logged in.
     */
    public FennemexUser getUser(Context context) {
        return user;
    }

    /**
     * The config entry with "default":1, else the first real platform impl; never AutoUserImpl.
     */
    public IUser getDefaultImpl(Context context) {
        if (notImpl()) {
            return null;
        }
        String defaultImpl = null;
        final List<FennemexConfig.PluginItemConfig> plugins = PluginFactory.getInstance().getPlugins(IPlugin.PLUGIN_TYPE_USER);
        if (plugins != null) {
            // There is no break here, so if several enabled entries have default 1, the last one
            // in config order wins. An entry named X yields
            // io.fennemex.oversea.distribute.plugin.impl.X, which must equal an impl's full class
            // name to match.
            for (FennemexConfig.PluginItemConfig pluginItemConfig : plugins) {
                if (pluginItemConfig.getIsDefault() == 1 && pluginItemConfig.getBanned() == 0) {
                    defaultImpl = "io.fennemex.oversea.distribute.plugin.impl." + pluginItemConfig.getName();
                }
            }
        }
        IUser first = null;
        for (IUser impl : userImpl) {
            // Impls reporting platform -1 are skipped, so they are neither returned nor counted as
            // first.
            if (impl.getPlatform() == -1) {
                continue;
            }
            // If defaultImpl stays null this never matches, and the first non-auto impl in list
            // order is returned. If every impl has platform -1, the result is null.
            if (impl.getClass().getName().equals(defaultImpl)) {
                return impl;
            }
            if (first == null) {
                first = impl;
            }
        }
        return first;
    }

    /**
     * Returns the first impl in list order whose platform equals the given one, or null when there
     * is none or nothing is loaded.
     */
    private IUser getImpl(int platform) {
        if (notImpl()) {
            return null;
        }
        for (IUser impl : userImpl) {
            if (impl.getPlatform() == platform) {
                return impl;
            }
        }
        return null;
    }

    /**
     * -1 logs in through AutoUserImpl, 0 as a guest, any other type through the impl of that
     * platform.
     */
    @Override
    public void login(final Activity activity, final int type, final boolean auto) {
        // Guest login goes straight to the server with isCreateNew 0, reusing any saved guest
        // fxUid; no plugin is involved.
        if (type == 0) {
            doGuestLoginRequest(activity, 0);
            return;
        }
        final IUser impl = getImpl(type);
        if (impl == null) {
            onLoginFailure(StatusCode.NOT_IMPL, "no user impl for " + type);
            return;
        }
        // This returns at once; the game's login callback depends on the impl calling back into
        // this manager.
        impl.login(activity, type, auto);
    }

    /**
     * Requests a guest login with isCreateNew 1, still sending any saved guest fxUid.
     */
    public void loginNewAccount(final Activity activity, final boolean isGameJustStart) {
        doGuestLoginRequest(activity, 1);
    }

    private void doGuestLoginRequest(final Activity activity, final int isCreateNew) {
        final String fxUid = PrefUtil.getInstance(activity).getObject(PREF_GUEST_FX_UID, String.class);
        doLoginRequest(activity, UriHelper.getLoginApi(activity, fxUid, isCreateNew), 0);
    }

    /**
     * Entry point for a platform impl after its own sign-in: it sends the platform id and openId,
     * and a success makes that platform's impl current.
     */
    public void doThirdLoginRequest(final Context context, final int platform, final String openId) {
        doLoginRequest(context, UriHelper.getThirdLoginApi(context, platform, openId, null), platform);
    }

    private void doLoginRequest(final Context context, final ApiEntity api, final int platform) {
        final Response.Listener<BaseTO<LoginTO>> listener = new Response.Listener<BaseTO<LoginTO>>() {
            @Override
            public void onResponse(final BaseTO<LoginTO> response) {
                // A null response becomes RESPONSE_ERROR instead of being dereferenced.
                if (response == null) {
                    onLoginFailure(StatusCode.RESPONSE_ERROR, StringResUtil.get("response_error"));
                } else if ((response.isSuccess() || response.getCode() == StatusCode.LOGIN_ACCOUNT_NOT_BIND)
                        && response.getData() != null) {
                    // LOGIN_ACCOUNT_NOT_BIND still logs in when data is present, so for the game
                    // that code counts as a success.
                    onLoginSuccess(context, response.getData(), platform);
                } else if (response.getCode() == StatusCode.LOGIN_ACCOUNT_BANNED && response.getData() != null
                        && response.getData().getUnblockTime() > 0) {
                    // A banned account with a positive unblock time gets that time, read as
                    // milliseconds since the epoch, appended after a space in the device's default
                    // date-time format. Without such a time, the ban falls to the plain failure
                    // below.
                    onLoginFailure(response.getCode(), response.getMsg() + " "
                            + DateFormat.getDateTimeInstance().format(new Date(response.getData().getUnblockTime())));
                } else {
                    onLoginFailure(response.getCode(), response.getMsg());
                }
            }
        };
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // Any Volley error, timeout or bad HTTP status alike, is reported as NETWORK_ERROR
                // with no detail from the error.
                onLoginFailure(StatusCode.NETWORK_ERROR, StringResUtil.get("network_error"));
            }
        };
        startRequest(context, api, listener, errorListener);
    }

    private void startRequest(final Context context, final ApiEntity api, final Response.Listener<BaseTO<LoginTO>> listener,
                              final Response.ErrorListener errorListener) {
        // Every request here, logout and role submission included, is a POST whose body is parsed
        // as BaseTO<LoginTO>; the TypeToken keeps the generic type that erasure would drop.
        final Type type = new TypeToken<BaseTO<LoginTO>>() { }.getType();
        RequestManager.startRequest(context, new GsonRequest<>(Request.Method.POST, api.url, listener, errorListener, api.params, type));
    }

    private void onLoginSuccess(final Context context, final LoginTO loginTO, final int platform) {
        // Order matters: user and currentImpl are set and the pay channels are handed over before
        // the game's callback, so calls the game makes from inside its callback already see the
        // new login.
        user = new FennemexUser(loginTO);
        // The impl that signed in logs out and reports roles; a guest has none.
        currentImpl = getImpl(platform);
        // Only guest logins save the fxUid; a third-party login leaves the saved guest account as
        // it was.
        if (platform == 0) {
            PrefUtil.getInstance(context).saveObject(PREF_GUEST_FX_UID, loginTO.getFxUid());
        }
        PayPluginManager.getInstance().setServerPayChannels(loginTO.getPayChannelList());

        final Activity activity = FennemexSdk.getInstance().getGameActivity();
        final Map<String, String> params = new HashMap<>();
        // Both events get the same params, with the platform as text, e.g. "2" for a Google login
        // or "0" for a guest.
        params.put("dg_register_method", String.valueOf(platform));
        // dg_register is logged only for a new account, and always before dg_login.
        if (loginTO.isRegist()) {
            EventLoggerPluginManager.getInstance().logEvent(activity, "dg_register", params);
        }
        EventLoggerPluginManager.getInstance().logEvent(activity, "dg_login", params);

        FennemexSdk.getInstance().getLoginCallback().onLoginSuccess(user);

        final List<NoticeTO> notices = PrefUtil.getInstance(context).getObject(Constants.PREF_NOTICE_LIST,
                new TypeToken<List<NoticeTO>>() { }.getType());
        // Cached notices are shown after the game's callback, and only when a game activity is
        // known and the cached list is not empty.
        if (activity != null && notices != null && !notices.isEmpty()) {
            NoticeFragment.show(activity, notices, null);
        }
    }

    public void onLoginCancel() {
        FennemexSdk.getInstance().getLoginCallback().onLoginCancel();
    }

    public void onLoginFailure(int code, String msg) {
        FennemexSdk.getInstance().getLoginCallback().onLoginFailure(code, msg);
    }

    /**
     * The current impl logs out on its side first; the logout request follows its success.
     */
    @Override
    public void logout(final Activity activity) {
        // When nobody is logged in this fails at once and nothing is sent.
        if (user == null) {
            FennemexSdk.getInstance().getLogoutCallback().onLogoutFailure(StatusCode.NOT_LOGIN, StringResUtil.get("need_login"));
            return;
        }
        // With no current impl the server logout is sent straight away.
        if (currentImpl == null) {
            onLogoutSuccess();
        } else {
            currentImpl.logout(activity);
        }
    }

    /**
     * This reads user's token, so it may only run while a user is logged in; logout checks that
     * before getting here.
     */
    public void onLogoutSuccess() {
        final Activity activity = FennemexSdk.getInstance().getGameActivity();
        final ApiEntity api = UriHelper.getLogoutApi(activity, user.getToken());
        startRequest(activity, api, new Response.Listener<BaseTO<LoginTO>>() {
            @Override
            public void onResponse(final BaseTO<LoginTO> response) {
                if (response != null && response.isSuccess()) {
                    // User and impl are cleared only on a confirmed success; after any failure the
                    // player stays logged in locally.
                    user = null;
                    currentImpl = null;
                    FennemexSdk.getInstance().getLogoutCallback().onLogoutSuccess();
                } else {
                    // A server-side failure reaches the game as RESPONSE_ERROR rather than the
                    // server's code, but with the server's msg.
                    FennemexSdk.getInstance().getLogoutCallback().onLogoutFailure(StatusCode.RESPONSE_ERROR,
                            response == null ? StringResUtil.get("response_error") : response.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                FennemexSdk.getInstance().getLogoutCallback().onLogoutFailure(StatusCode.NETWORK_ERROR, StringResUtil.get("network_error"));
            }
        });
    }

    @Override
    public void bind(final Activity activity, final int platform) {
        // Bind needs a login and an impl for the platform; if either is missing it fails at once
        // without a request.
        if (user == null) {
            onBindFailure(platform, StatusCode.NOT_LOGIN, StringResUtil.get("need_login"));
            return;
        }
        final IUser impl = getImpl(platform);
        if (impl == null) {
            onBindFailure(platform, StatusCode.NOT_IMPL, "no user impl for " + platform);
            return;
        }
        impl.bind(activity, platform);
    }

    /**
     * Entry point for an impl once its sign-in for a bind is done. user must be set, since its
     * token is read. A success replaces user with the server's account data and leaves currentImpl
     * as it was.
     */
    public void doThirdBindRequest(final Context context, final int platform, final String openId, final String email,
                                   final String nickName) {
        final ApiEntity api = UriHelper.getBindAccountApi(context, user.getToken(), platform, openId, email, nickName);
        startRequest(context, api, new Response.Listener<BaseTO<LoginTO>>() {
            @Override
            public void onResponse(final BaseTO<LoginTO> response) {
                if (response != null && response.isSuccess() && response.getData() != null) {
                    user = new FennemexUser(response.getData());
                    FennemexSdk.getInstance().getBindCallback().onBindSuccess(platform, user);
                } else {
                    // Unlike logout, the server's own code reaches the game here.
                    onBindFailure(platform, response == null ? StatusCode.RESPONSE_ERROR : response.getCode(),
                            response == null ? StringResUtil.get("response_error") : response.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                onBindFailure(platform, StatusCode.NETWORK_ERROR, StringResUtil.get("network_error"));
            }
        });
    }

    public void onBindCancel(int platform) {
        FennemexSdk.getInstance().getBindCallback().onBindCancel(platform);
    }

    public void onBindFailure(int platform, int code, String msg) {
        FennemexSdk.getInstance().getBindCallback().onBindFailure(platform, code, msg);
    }

    /**
     * The plugins' unbind does nothing, so the manager sends the unbind request itself.
     */
    @Override
    public void unbind(final Activity activity, final int platform) {
        // No plugin is consulted: unbind is sent for any platform id, loaded or not, and only the
        // server decides.
        if (user == null) {
            FennemexSdk.getInstance().getUnbindCallback().onUnbindFailure(platform, StatusCode.NOT_LOGIN, StringResUtil.get("need_login"));
            return;
        }
        final ApiEntity api = UriHelper.getUnbindAccountApi(activity, user.getToken(), platform);
        startRequest(activity, api, new Response.Listener<BaseTO<LoginTO>>() {
            @Override
            public void onResponse(final BaseTO<LoginTO> response) {
                if (response != null && response.isSuccess() && response.getData() != null) {
                    // The returned account replaces user, as with bind.
                    user = new FennemexUser(response.getData());
                    FennemexSdk.getInstance().getUnbindCallback().onUnbindSuccess(platform, user);
                } else {
                    FennemexSdk.getInstance().getUnbindCallback().onUnbindFailure(platform,
                            response == null ? StatusCode.RESPONSE_ERROR : response.getCode(),
                            response == null ? StringResUtil.get("response_error") : response.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                FennemexSdk.getInstance().getUnbindCallback().onUnbindFailure(platform, StatusCode.NETWORK_ERROR, StringResUtil.get("network_error"));
            }
        });
    }

    @Override
    public void submitRoleInfo(final Activity activity, final RoleInfo roleInfo, final int type) {
        if (user == null) {
            FennemexSdk.getInstance().getSubmitRoleCallback().onSubmitFailure(StatusCode.NOT_LOGIN, StringResUtil.get("need_login"));
            return;
        }
        // The impl hears the role before the request, whatever the server answers, so the two can
        // disagree when the request fails.
        if (currentImpl != null) {
            currentImpl.submitRoleInfo(activity, roleInfo, type);
        }
        // The game's callback reflects only the server's reply.
        final ApiEntity api = UriHelper.getSubmitRoleInfoApi(activity, user.getToken(), roleInfo, type);
        startRequest(activity, api, new Response.Listener<BaseTO<LoginTO>>() {
            @Override
            public void onResponse(final BaseTO<LoginTO> response) {
                if (response != null && response.isSuccess()) {
                    FennemexSdk.getInstance().getSubmitRoleCallback().onSubmitSuccess();
                } else {
                    FennemexSdk.getInstance().getSubmitRoleCallback().onSubmitFailure(
                            response == null ? StatusCode.RESPONSE_ERROR : response.getCode(),
                            response == null ? StringResUtil.get("response_error") : response.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                FennemexSdk.getInstance().getSubmitRoleCallback().onSubmitFailure(StatusCode.NETWORK_ERROR, StringResUtil.get("network_error"));
            }
        });
    }

    @Override
    public boolean supportUserCenter() {
        // The user center is always on offer; UserCenterFragment shows it, not any plugin.
        return true;
    }

    @Override
    public void showUserCenter(final Activity activity, final Map<String, String> roleInfo) {
        UserCenterFragment.show(activity, roleInfo);
    }

    /**
     * The platforms of the loaded impls, each once, in config order.
     */
    public List<PlatformType> getAvailableLoginType(Context context) {
        // Example: impls with platforms [-1, 2, 1, 2] give Auto, Google, Facebook, and the second
        // 2 is dropped.
        final List<PlatformType> types = new ArrayList<>();
        if (notImpl()) {
            return types;
        }
        for (IUser impl : userImpl) {
            boolean listed = false;
            for (PlatformType type : types) {
                // The scan goes on after a match; the OR only records whether any listed id equals
                // this one.
                listed |= type.getId() == impl.getPlatform();
            }
            if (!listed) {
                types.add(new PlatformType(impl.getPlatform(), getPlatformName(impl.getPlatform())));
            }
        }
        return types;
    }

    /**
     * The login platforms that an account can be bound to: neither auto (-1) nor guest (0).
     */
    public List<PlatformType> getAvailableBindType(Context context) {
        final List<PlatformType> types = new ArrayList<>();
        for (PlatformType type : getAvailableLoginType(context)) {
            // Only ids above 0 pass, so auto and guest drop out; the example above leaves Google
            // and Facebook.
            if (type.getId() > 0) {
                types.add(type);
            }
        }
        return types;
    }

    private static String getPlatformName(int platform) {
        // Any id not listed, 0 included, is named Guest; for example 3 would also show as Guest.
        switch (platform) {
            case 1:
                return "Facebook";
            case 2:
                return "Google";
            case 4:
                return "Google Play Games";
            case -1:
                return "Auto";
            default:
                return "Guest";
        }
    }

    @Override
    public boolean isSupportMethod(final String methodName) {
        // The manager claims no extra named methods.
        return false;
    }

    @Override
    public int getPlatform() {
        // 0 whenever currentImpl is null, as when nobody is logged in.
        return currentImpl == null ? 0 : currentImpl.getPlatform();
    }
}
