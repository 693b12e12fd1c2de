/*
 * Wraps the app's account, update-check, error-report and tracking HTTP calls as RxJava chains
 * that run on the io scheduler and hand their results to the Android main thread, reporting to the
 * NetCallback given at construction. Account and update requests go through RetrofitClient with a
 * header map from HttpUtil built from the activity and product id, while tracking points go
 * through PointClient with query parameters. Login and heartbeat subscriptions are kept in fields
 * so cancelLogin and cancelHeart can stop them; the other calls drop their subscriptions. After
 * heartPoint starts, it keeps sending every ten seconds until cancelHeart is called.
 */
package com.obvelix.three.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.obvelix.three.R;
import com.obvelix.three.callback.NetCallback;
import com.obvelix.three.constant.Constant;
import com.obvelix.three.net.ApiService;
import com.obvelix.three.net.PointClient;
import com.obvelix.three.net.RetrofitClient;
import com.obvelix.three.net.bean.NetResultBean;
import com.obvelix.three.utils.HttpUtil;
import com.obvelix.three.utils.PreferenceUtil;
import com.obvelix.three.utils.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CheckResult lint warns when the Disposable returned by subscribe is ignored, which several
 * methods here do on purpose.
 */
@SuppressLint("CheckResult")
class NetManager {
    private static final String TAG = "NetManager";

    private NetCallback callback;
    private Activity activity;
    private String productId;
    /**
     * Holds the subscription of the latest doLogin call so cancelLogin can drop its result.
     */
    private Disposable loginDis;
    /**
     * Only the most recent single heartbeat request; each call to request overwrites it.
     */
    private Disposable heartDis;

    /**
     * Holds the ten-second heartbeat interval; cancelHeart clears it but keeps the container
     * usable, so heartPoint can be started again.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();


    NetManager(Activity activity, String productId, NetCallback callback) {
        this.callback = callback;
        this.activity = activity;
        this.productId = productId;
    }

    /**
     * A status of 200 passes the same email and password back through registerSuccess so the
     * caller can log in with them; any other status passes the server message to registerFail.
     */
    void doRegister(final String email, final String pwd) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("email", email);
        hashMap.put("password", pwd);

        RetrofitClient.getInstance(activity).create(ApiService.class)
                .register(hashMap, HttpUtil.getHeader(activity, productId))
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .unsubscribeOn(Schedulers.io())//取消请求在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(netResultBean -> {
                    if (netResultBean.getStatus() == 200) {
                        if (callback != null)
                            callback.registerSuccess(email, pwd);
                    } else {
                        if (callback != null)
                            callback.registerFail(netResultBean.getMsg());
                    }
                }, throwable -> {
                    // Network or parse failures are reported twice: as a raw exception with codes
                    // 10 and 201, then as a localized registration failure.
                    if (callback != null && throwable != null) {
                        callback.onException(throwable.toString(), 10, 201);
                        callback.registerFail(activity.getString(R.string.register_error) + HttpUtil.getErrorMsg(throwable));
                    }
                });
    }

    /**
     * The type picks the display name: 1 uses openId, 2 the email in info (else "google"), 3 the
     * name in info (else "facebook"), 4 the localized visitor string; any other type keeps "user".
     */
    void doLogin(int type, final String openId, String token, JSONObject info, boolean needSleep) {
        String name = "user";
        switch (type) {
            case 1:
                name = openId;
                break;
            case 2:
                try {
                    name = info.getString("email");
                } catch (JSONException e) {
                    e.printStackTrace();
                    name = "google";
                }
                break;
            case 3:
                try {
                    name = info.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                    name = "facebook";
                }
                break;
            case 4:
                name = activity.getString(R.string.visitor);
                break;
        }
        // A final copy is needed because the success lambda captures it.
        final String finalName = name;
        // With needSleep the success result is held back two seconds; since delay is used without
        // delayError, errors still arrive at once.
        int sleepTime = needSleep ? 2 : 0;
        HashMap<String, Object> hashMap = new HashMap<>();
        // Null openId, token or info are left out of the form instead of being sent as empty
        // fields.
        hashMap.put("account_type", type);
        if (openId != null)
            hashMap.put("account", openId);
        if (token != null)
            hashMap.put("password", token);
        if (info != null)
            hashMap.put("info", info.toString());
        loginDis = RetrofitClient.getInstance(activity).create(ApiService.class)
                .login(hashMap, HttpUtil.getHeader(activity, productId))
                .delay(sleepTime, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .unsubscribeOn(Schedulers.io())//取消请求在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(netResultBean -> {
                    // 200 means success, 402 means the account is banned, and any other status is
                    // a login failure carrying the server message.
                    if (netResultBean.getStatus() == 200) {
                        if (callback != null) {
                            callback.onLoginSuccess(type, netResultBean, finalName);
                        }
                    } else if (netResultBean.getStatus() == 402) {
                        callback.onBan();
                    } else {
                        callback.onLoginFail(type, netResultBean.getMsg());
                    }
                }, throwable -> {
                    // Exception codes here use the login type plus 202, so each login kind can be
                    // told apart.
                    if (callback != null && throwable != null) {
                        callback.onException(throwable.toString(), type, 202);
                        callback.onLoginFail(type, activity.getString(R.string.login_error) + HttpUtil.getErrorMsg(throwable));
                    }
                });
    }

    /**
     * An empty or null token sends nothing; the server's answer and any error are ignored.
     */
    void silentLogin(String token) {
        if (TextUtils.isEmpty(token)) return;

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", token);
        RetrofitClient.getInstance(activity).create(ApiService.class)
                .silentLogin(hashMap, HttpUtil.getHeader(activity, productId))
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .unsubscribeOn(Schedulers.io())//取消请求在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(netResultBean -> {
                }, throwable -> {
                });
    }

    void checkUpdate() {
        RetrofitClient.getInstance(activity).create(ApiService.class)
                .upgrade(HttpUtil.getHeader(activity, productId))
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .unsubscribeOn(Schedulers.io())//取消请求在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(netResultBean -> {
                    // A response without data ends here, whatever its status.
                    NetResultBean.DataBean bean = netResultBean.getData();
                    if (bean == null) return;
                    // An update is offered only for status 200 with a URL and a server version
                    // above the installed one, e.g. server 12 against installed 11.
                    if (netResultBean.getStatus() == 200 && bean.getUrl() != null && bean.getVersion() > SystemUtils.getVersionCode(activity)) {
                        // is_force 0 makes the update optional; any other value makes it forced.
                        if (bean.getIs_force() == 0) {
                            callback.needUpdate(true, false, bean.getUrl());
                        } else {
                            callback.needUpdate(true, true, bean.getUrl());
                        }
                    }
                }, throwable -> {
                    if (callback != null && throwable != null) {
                        // Update-check failures use the fixed codes 17 and 204.
                        callback.onException(throwable.toString(), 17, 204);
                    }
                });
    }

    /**
     * Numbers are sent as strings because the form map is String-valued; no header map is sent,
     * and the outcome is ignored.
     */
    void uploadError(String content, int type, int errorCode) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("content", content);
        hashMap.put("type", type + "");
        hashMap.put("code", errorCode + "");
        RetrofitClient.getInstance(activity).create(ApiService.class)
                .uploadError(hashMap)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(netResultBean -> {

                }, throwable -> {

                });
    }

    /**
     * Nothing is sent until an account has been saved in preferences; the point carries channel
     * 201, the behaviour, local time and the whole-hour zone offset.
     */
    void loginPoint(String behaviour) {
        String openid = PreferenceUtil.getString(activity, Constant.ACCOUNT);
        if (TextUtils.isEmpty(openid))
            return;

        HashMap<String, Object> params = new HashMap<>();
        params.put("openid", openid);
        params.put("channel", 201);
        params.put("behaviour", behaviour);
        // If formatting fails, the point is still sent, only without localtime.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//创建日期格式化
            Date date = new Date(System.currentTimeMillis());
            params.put("localtime", sdf.format(date));//转换为时间格式
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("timezone", getTimeZone());

        PointClient.getInstance(activity).create(ApiService.class)
                .recordPoint(params)
                .subscribeOn(Schedulers.io())//请求在新的线程中执行
                .unsubscribeOn(Schedulers.io())//取消请求在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(responseBody -> {

                }, throwable -> {
                    Log.e("throwable", throwable.toString());
                });
    }

    /**
     * Sends one heartbeat at once and then one every ten seconds, reusing the same map, so only
     * localtime is refreshed; the account read here stays fixed until the heartbeat is restarted.
     */
    void heartPoint() {
        String openid = PreferenceUtil.getString(activity, Constant.ACCOUNT);
        if (TextUtils.isEmpty(openid))
            return;

        HashMap<String, Object> params = new HashMap<>();
        params.put("openid", openid);
        params.put("channel", 201);
        params.put("behaviour", "heart");
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//创建日期格式化
            Date date = new Date(System.currentTimeMillis());
            params.put("localtime", sdf.format(date));//转换为时间格式
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("timezone", getTimeZone());

        // The first beat is sent directly because interval emits its first tick only after ten
        // seconds, e.g. ticks come at 10s, 20s, 30s.
        request(PointClient.getInstance(activity).create(ApiService.class)
                .recordPoint(params));
        // The interval runs on RxJava's computation scheduler and is subscribed without an error
        // handler; each tick starts a new request.
        mCompositeDisposable.add(Observable.interval(10, TimeUnit.SECONDS).doOnNext(aLong -> {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//创建日期格式化
                Date date = new Date(System.currentTimeMillis());
                params.put("localtime", sdf.format(date));//转换为时间格式
            } catch (Exception e) {
                e.printStackTrace();
            }
            request(PointClient.getInstance(activity).create(ApiService.class)
                    .recordPoint(params));
        }).subscribe());
    }

    /**
     * Whole-hour offset from UTC at the current moment, daylight saving included; integer division
     * truncates, so +5:30 gives "+5" and -3:30 gives "-3", and zero gives "+0".
     */
    private String getTimeZone() {
        int time;
        TimeZone tz = TimeZone.getDefault();
        time = tz.getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);
        return time < 0 ? String.valueOf(time) : "+" + time;
    }

    /**
     * Heartbeat responses are discarded and errors only logged; since heartDis is replaced each
     * time, only the latest beat can be disposed.
     */
    private void request(Observable<ResponseBody> observable) {
        heartDis = observable.subscribeOn(Schedulers.io())//请求在新的线程中执行
                .unsubscribeOn(Schedulers.io())//取消请求在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(responseBody -> {

                }, throwable -> {
                    Log.e("throwable", throwable.toString());
                });
    }

    /**
     * After disposing, the callback for that login is no longer invoked.
     */
    void cancelLogin() {
        if (loginDis != null) {
            loginDis.dispose();
        }
    }

    /**
     * Disposes the last single beat and clears the interval so no further beats are scheduled.
     */
    void cancelHeart() {
        if (heartDis != null) {
            heartDis.dispose();
        }
        mCompositeDisposable.clear();
    }


}
