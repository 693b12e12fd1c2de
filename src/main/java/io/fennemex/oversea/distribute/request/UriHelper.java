/*
 * Builds signed request descriptions for the SDK's server endpoints. Each getter starts from a map
 * of app and device fields that init captured once, adds its own arguments, and passes the map to
 * appendSignParam. That method appends a "sign" value, and the getter returns the map in an
 * ApiEntity with BASE_URL plus the endpoint path. The fields that enter the sign are declared by a
 * @SignKeys annotation on each path constant, which the static initializer gathers into sSignKeys
 * keyed by path. init must run before any getter, because the shared statics stay null until then,
 * and checkHost can later move BASE_URL to whichever candidate host answered.
 */
package io.fennemex.oversea.distribute.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;

import io.fennemex.oversea.distribute.AdParams;
import io.fennemex.oversea.distribute.FennemexSdk;
import io.fennemex.oversea.distribute.PayParams;
import io.fennemex.oversea.distribute.RoleInfo;
import io.fennemex.oversea.distribute.data.FennemexConfig;
import io.fennemex.oversea.distribute.plugin.PluginFactory;
import io.fennemex.oversea.distribute.util.AdvertisingIdClient;
import io.fennemex.oversea.distribute.util.DeviceUUIDUtil;
import io.fennemex.oversea.distribute.util.FindEmulator;
import io.fennemex.oversea.distribute.util.HostCheckTool;
import io.fennemex.oversea.distribute.util.LogUtil;
import io.fennemex.oversea.distribute.util.MD5;
import io.fennemex.oversea.distribute.util.Util;
import io.fennemex.oversea.security.FennemexCodecUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class UriHelper {

    /**
     * Candidate base hosts in priority order, with index 0 as the default, and checkHost probes
     * every entry. The array is final but its contents are not fixed, because init overwrites
     * every slot when a host is configured.
     */
    private static final String[] BASE_HOST = {
            "https://api.example/",
            "https://api-proxy1.example/",
            "https://api-proxy2.example/",
            "https://api-proxy3.example/",
            "https://api-proxy4.example/",
            "https://api-proxy5.example/",
    };
    /**
     * Read by each getter at call time, so a change made by checkHost or init affects only
     * requests built afterwards.
     */
    public static String BASE_URL = BASE_HOST[0];

    /**
     * The annotation makes the static initializer map this path to its sign keys; for the init
     * call the only endpoint field signed is pkgSizeMd5.
     */
    @SignKeys("pkgSizeMd5")
    private static final String INIT_URL = "api/common/init";

    /**
     * Platform value that every request sends and signs as "pf".
     */
    public static final String PF = "1";

    /**
     * Holds the application context rather than the caller's context, so init does not keep a
     * reference to the caller's component.
     */
    private static Context sContext;

    private static String appKey;
    private static String appId;
    private static String cid;
    private static String appVcode;
    private static String resourceVcode;
    private static String ss;
    private static String pkgName;
    private static String pkgSign;
    private static String language;
    private static String local;
    private static String device;
    private static String osName;
    private static String osVersion;
    private static String mac;
    private static String imei;
    private static String udid;
    /**
     * Written by the background thread that init starts, hence volatile; requests built before
     * that thread finishes carry an empty advId in both their parameters and their sign.
     */
    private static volatile String advId;
    private static String emu;
    private static String sdkVcode;

    private static Map<String, String[]> sSignKeys;  // url path -> keys whose values go into the sign

    private static final String TAG = "UriHelper";

    /**
     * An index outside BASE_HOST is ignored and BASE_URL keeps its current value.
     */
    private static void setBaseHostByIndex(int index) {
        LogUtil.d(TAG, "setBaseHostByIndex: " + index);
        if (index >= 0 && index < BASE_HOST.length) {
            BASE_URL = BASE_HOST[index];
        }
    }

    /**
     * Probes each base host asynchronously through HostCheckTool, using host + "connectMonitor"
     * together with the marker string. The candidates are added in BASE_HOST order, so the index
     * carried by a result points back into BASE_HOST. listener may be null.
     */
    public static void checkHost(final Context context, final HostCheckTool.CheckResultListener listener) {
        List<HostCheckTool.CheckCandidate> candidates = new ArrayList<>();
        for (String hostItem : BASE_HOST) {
            candidates.add(new HostCheckTool.CheckCandidate(hostItem + "connectMonitor", "EVERYTHING_IS_OK"));
        }
        HostCheckTool tool = new HostCheckTool(context, candidates, new HostCheckTool.CheckResultListener() {
            @Override
            public void onResult(HostCheckTool.CheckResult result) {
                // A null result means no candidate passed; BASE_URL stays as it was and the
                // caller's listener receives null.
                if (result == null) {
                    LogUtil.e(TAG, "No host is available");
                    if (listener != null) {
                        listener.onResult(null);
                    }
                    return;
                }
                // BASE_URL is switched before the caller's listener runs, so the listener can
                // build requests against the new host at once. If init filled the array with a
                // configured host, every index gives that same URL.
                setBaseHostByIndex(result.getIndex());
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
        tool.start();
    }

    // Collect the sign keys declared on the url constants.
    static {
        // getDeclaredFields covers the path constants declared below this block as well. They are
        // compile-time constants, so they already hold their values here. An annotated field whose
        // value is empty, or that cannot be read, is left out of the map.
        Field[] fields = UriHelper.class.getDeclaredFields();
        sSignKeys = new HashMap<>();
        for (Field field : fields) {
            if (field.isAnnotationPresent(SignKeys.class)) {
                SignKeys keyAnno = field.getAnnotation(SignKeys.class);
                String path = null;
                try {
                    field.setAccessible(true);
                    path = field.get(null).toString();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(path)) {
                    sSignKeys.put(path, keyAnno.value());
                }
            }
        }
    }

    /**
     * Not instantiable; all state is static.
     */
    private UriHelper() {
    }

    /**
     * Must be called before any getter. It captures the config, app identity and device fields
     * into the statics once, so later changes such as a locale switch reach requests only after
     * init runs again.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        // Reset first, so a request built while the lookup below is still running signs an empty
        // string rather than a stale value or null.
        advId = "";

        // The advertising ID lookup runs off the calling thread, and a failure of any kind leaves
        // advId empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    advId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    e.printStackTrace();
                    advId = "";
                }
            }
        }).start();

        FennemexConfig fennemexConfig = PluginFactory.getInstance().getConfig(context);
        appKey = fennemexConfig.getAppKey();
        appId = fennemexConfig.getAppId();
        cid = fennemexConfig.getChannel();
        resourceVcode = String.valueOf(fennemexConfig.getResourceVcode());
        // A configured host replaces every BASE_HOST entry as well as BASE_URL, so a later
        // checkHost probes only that host.
        if (!TextUtils.isEmpty(fennemexConfig.getHost())) {
            Arrays.fill(BASE_HOST, fennemexConfig.getHost());
            BASE_URL = fennemexConfig.getHost();
        }
        pkgName = context.getPackageName();
        try {
            // pkgSign is the hex MD5 of the first signing certificate. Any failure, including an
            // empty signature array, is only printed. appVcode keeps the version code if it was
            // read first, and pkgSign keeps its earlier value, which is null on a first init.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            appVcode = String.valueOf(packageInfo.versionCode);
            Signature[] signatures = packageInfo.signatures;
            Signature sign = signatures[0];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(sign.toByteArray());
            byte[] digest = md5.digest();
            pkgSign = Util.bytesToHex(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Point realSize = Util.getRealScreenSize(context);
        // Real display size written as width x height, e.g. 1080 and 2340 give "1080x2340".
        ss = realSize.x + "x" + realSize.y;
        device = Build.MANUFACTURER + " " + Build.MODEL;
        osName = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        mac = Util.getMacAddress(context);
        imei = Util.getImei(context);
        udid = DeviceUUIDUtil.getDeviceUUID(context);
        // Dashes are stripped, so a 36-character dashed UUID string becomes 32 characters.
        if (!TextUtils.isEmpty(udid)) {
            udid = udid.replaceAll("-", "");
        }
        final Locale locale = Locale.getDefault();
        language = locale.getLanguage();
        // Keeps only the part before the first "-" or "_" and lowercases it, e.g. "zh_CN" gives
        // "zh"; an empty language is left as it is.
        if (!TextUtils.isEmpty(language)) {
            if (language.contains("-")) {
                language = language.split("-")[0];
            } else if (language.contains("_")) {
                language = language.split("_")[0];
            }
            language = language.toLowerCase();
        }
        // The country is uppercased, e.g. "us" gives "US", and an empty country stays empty.
        local = locale.getCountry();
        if (!TextUtils.isEmpty(local)) {
            local = local.toUpperCase();
        }
        // Sent and signed as "1" or "0".
        emu = FindEmulator.isEmulator(context) ? "1" : "0";
    }

    /**
     * The LinkedHashMap keeps insertion order, and getCommonSignValues feeds these 17 values to
     * the sign in exactly this order, so reordering, adding or removing an entry changes every
     * sign. Each call returns a fresh map that the caller then extends.
     */
    private static Map<String, String> getCommonSignParams() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appId", appId);
        params.put("cid", cid);
        params.put("appVcode", appVcode);
        params.put("resourceVcode", resourceVcode);
        params.put("sdkVcode", String.valueOf(FennemexSdk.VERSION_CODE));
        params.put("ss", ss);
        params.put("pf", PF);
        params.put("imei", imei);
        params.put("mac", mac);
        params.put("device", device);
        params.put("udid", udid);
        params.put("pkgName", pkgName);
        params.put("pkgSign", pkgSign);
        params.put("language", language);
        params.put("local", local);
        params.put("emu", emu);
        params.put("advId", advId);
        return params;
    }

    /**
     * Adds osName and osVersion after the signed fields. They are sent but not signed, because
     * getCommonSignValues reads getCommonSignParams instead of this map.
     */
    private static Map<String, String> getCommonParams() {
        Map<String, String> params = getCommonSignParams();
        params.put("osName", osName);
        params.put("osVersion", osVersion);
        return params;
    }

    /**
     * Builds the sign prefix: appKey first, then the 17 common values in map order, giving 18
     * strings before any endpoint keys are added.
     */
    private static List<String> getCommonSignValues() {
        List<String> signValues = new ArrayList<>();
        Map<String, String> params = getCommonSignParams();
        signValues.add(appKey);
        for (String key : params.keySet()) {
            signValues.add(params.get(key));
        }
        return signValues;
    }

    /**
     * Signs the 18 common values followed by the endpoint's annotated keys, in annotation order,
     * with each value read from the request map. Each value goes through handler first; then null
     * becomes "" and anything longer than 100 characters is cut to its first 100, but only for the
     * sign. The sign is written into the map that was passed in, which is also the map returned.
     */
    private static Map<String, String> appendSignParam(Context context, String signKey,
                                                       Map<String, String> parameters, CustomSignHandler handler) {
        Map<String, String> params = parameters;
        if (params == null) {
            params = new HashMap<>();
        }
        List<String> values = getCommonSignValues();
        // Null for an empty or unregistered path, in which case only the 18 common values are
        // signed.
        String[] keys = getSignKeys(signKey);
        if (keys != null) {
            if (keys.length > 0) {
                for (String key : keys) {
                    String value = params.get(key);
                    if (handler != null) {
                        value = handler.transform(key, value);
                    }
                    if (value == null) {
                        value = "";
                    } else {
                        // E.g. a 150-character ext puts its first 100 characters into the sign,
                        // while the request still sends all 150.
                        if (value.length() > 100) {
                            value = value.substring(0, 100);
                        }
                    }
                    values.add(value);
                }
            }
        }
        // For LOGIN_URL this array holds the 18 common values plus fxUid and isCreateNew, 20 in
        // all, and the log shows the last 19.
        String[] allValues = values.toArray(new String[values.size()]);
        // the first value is the app key and stays out of the log
        LogUtil.d("sign:", Arrays.toString(Arrays.copyOfRange(allValues, 1, allValues.length)));
        String sign = FennemexCodecUtil.signParam(1, allValues);
        params.put("sign", sign);
        return params;
    }

    private static Map<String, String> appendSignParam(Context context, String signKey,
                                                       Map<String, String> parameters) {
        return appendSignParam(context, signKey, parameters, null);
    }

    /**
     * Looks up the key array that the static initializer registered for a path.
     */
    private static String[] getSignKeys(String signKey) {
        if (sSignKeys == null || sSignKeys.isEmpty()) return null;
        if (TextUtils.isEmpty(signKey)) return null;
        return sSignKeys.get(signKey);
    }

    /**
     * pkgSizeMd5 is the MD5 of the APK file's length written in decimal, e.g. a 12345678-byte file
     * hashes the string "12345678". File.length gives 0 for a missing file, so that case hashes
     * "0".
     */
    public static ApiEntity getInitApi(Context context) {
        Map<String, String> commonParams = getCommonParams();
        String apk = context.getPackageCodePath();
        File file = new File(apk);
        long size = file.length();
        String md5Str = MD5.toMD5(String.valueOf(size));
        commonParams.put("pkgSizeMd5", md5Str);
        Map<String, String> params = appendSignParam(context, INIT_URL, commonParams);
        return new ApiEntity(BASE_URL + INIT_URL, params);
    }

    @SignKeys({"fxUid", "isCreateNew"})
    private static final String LOGIN_URL = "api/user/login";

    /**
     * isCreateNew is sent and signed in decimal form, e.g. 1 becomes "1".
     */
    public static ApiEntity getLoginApi(Context context, String fxUid, int isCreateNew) {
        Map<String, String> commonParams = getCommonParams();
        commonParams.put("fxUid", fxUid);
        commonParams.put("isCreateNew", String.valueOf(isCreateNew));
        Map<String, String> params = appendSignParam(context, LOGIN_URL, commonParams);
        return new ApiEntity(BASE_URL + LOGIN_URL, params);
    }

    @SignKeys({"type", "openId"})
    private static final String THIRD_LOGIN_URL = "api/user/thirdLogin";

    /**
     * Extra entries are sent with an "ex-" prefix, e.g. key "name" goes out as "ex-name", so they
     * cannot overwrite a fixed field. They are not sign keys, so beyond the common fields only
     * type and openId are signed.
     */
    public static ApiEntity getThirdLoginApi(Context context, int type, String openId, Map<String, String> extraParameters) {
        Map<String, String> commonParams = getCommonParams();
        commonParams.put("type", String.valueOf(type));
        commonParams.put("openId", openId);
        if (extraParameters != null && !extraParameters.isEmpty()) {
            Set<Map.Entry<String, String>> entrySet = extraParameters.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                commonParams.put("ex-" + entry.getKey(), entry.getValue());
            }
        }
        Map<String, String> params = appendSignParam(context, THIRD_LOGIN_URL, commonParams);
        return new ApiEntity(BASE_URL + THIRD_LOGIN_URL, params);
    }

    @SignKeys({"token", "type", "openId", "email"})
    private static final String BIND_ACCOUNT_URL = "api/user/bindAccount";

    /**
     * nickName is sent but not signed; token, type, openId and email are signed.
     */
    public static ApiEntity getBindAccountApi(Context context, String token, int type, String openId, String email, String nickName) {
        Map<String, String> commonParams = getCommonParams();
        commonParams.put("token", token);
        commonParams.put("type", String.valueOf(type));
        commonParams.put("openId", openId);
        commonParams.put("email", email);
        commonParams.put("nickName", nickName);
        Map<String, String> params = appendSignParam(context, BIND_ACCOUNT_URL, commonParams);
        return new ApiEntity(BASE_URL + BIND_ACCOUNT_URL, params);
    }

    @SignKeys({"token", "cpOrderId", "goodsId", "pcId", "serverId", "roleId", "ext", "notifyUrl"})
    private static final String PURCHASE_URL = "api/bill/purchase";

    /**
     * channel is sent and signed as pcId, while serverName, roleName and the "ex-" extras are sent
     * unsigned. payParams must not be null, since its getters are called directly.
     */
    public static ApiEntity getPurchaseApi(Context context, String token, PayParams payParams, int channel, Map<String, String> extraParameters) {
        Map<String, String> commonParams = getCommonParams();
        commonParams.put("token", token);
        commonParams.put("cpOrderId", payParams.getCpOrderId());
        commonParams.put("goodsId", payParams.getProductId());
        commonParams.put("pcId", String.valueOf(channel));
        commonParams.put("serverId", payParams.getServerId());
        commonParams.put("serverName", payParams.getServerName());
        commonParams.put("roleId", payParams.getRoleId());
        commonParams.put("roleName", payParams.getRoleName());
        commonParams.put("ext", payParams.getExtension());
        commonParams.put("notifyUrl", payParams.getNotifyUrl());
        if (extraParameters != null && !extraParameters.isEmpty()) {
            Set<Map.Entry<String, String>> entrySet = extraParameters.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                commonParams.put("ex-" + entry.getKey(), entry.getValue());
            }
        }
        Map<String, String> params = appendSignParam(context, PURCHASE_URL, commonParams);
        return new ApiEntity(BASE_URL + PURCHASE_URL, params);
    }

    @SignKeys({"token", "orderId", "payAmount", "payCurrency", "channelInfo"})
    private static final String VERIFY_PURCHASE_URL = "api/bill/verifyPurchase";

    /**
     * payAmount goes through String.valueOf(float), so 4.99f becomes "4.99" and 10f becomes
     * "10.0". That exact text is both sent and signed.
     */
    public static ApiEntity getVerifyPurchaseApi(Context context, String token, String orderId, String channelInfo, float payAmount, String payCurrency) {
        Map<String, String> commonParams = getCommonParams();
        commonParams.put("token", token);
        commonParams.put("orderId", orderId);
        commonParams.put("channelInfo", channelInfo);
        commonParams.put("payAmount", String.valueOf(payAmount));
        commonParams.put("payCurrency", payCurrency);
        Map<String, String> params = appendSignParam(context, VERIFY_PURCHASE_URL, commonParams);
        return new ApiEntity(BASE_URL + VERIFY_PURCHASE_URL, params);
    }

    @SignKeys({"token", "orderId", "result"})
    private static final String UPDATE_CONSUME_URL = "api/bill/updateConsumeResult";

    /**
     * result is sent and signed in decimal form alongside token and orderId.
     */
    public static ApiEntity getUpdateConsumeResultApi(Context context, String token, String orderId, int result) {
        Map<String, String> commonParams = getCommonParams();
        commonParams.put("token", token);
        commonParams.put("orderId", orderId);
        commonParams.put("result", String.valueOf(result));
        Map<String, String> params = appendSignParam(context, UPDATE_CONSUME_URL, commonParams);
        return new ApiEntity(BASE_URL + UPDATE_CONSUME_URL, params);
    }

    @SignKeys({"token", "type"})
    private static final String UNBIND_ACCOUNT_URL = "api/user/unbindAccount";

    /**
     * Uses the same token and type keys as the other account calls, filled here from tokenString
     * and accountType.
     */
    public static ApiEntity getUnbindAccountApi(Context context, String tokenString, int accountType) {
        Map<String, String> commonParams = getCommonParams();
        commonParams.put("token", tokenString);
        commonParams.put("type", String.valueOf(accountType));
        Map<String, String> params = appendSignParam(context, UNBIND_ACCOUNT_URL, commonParams);
        return new ApiEntity(BASE_URL + UNBIND_ACCOUNT_URL, params);
    }

    @SignKeys({"token", "userName", "orderId", "result"})
    private static final String MARK_TEST_RESULT_URL = "api/bill/markTestResult";

    /**
     * Each of the four endpoint fields is signed, with result converted to decimal text.
     */
    public static ApiEntity getMarkTestResultApi(Context context, String tokenString, String userName, String orderId, int result) {
        Map<String, String> commonParams = getCommonParams();
        commonParams.put("token", tokenString);
        commonParams.put("userName", userName);
        commonParams.put("orderId", orderId);
        commonParams.put("result", String.valueOf(result));
        Map<String, String> params = appendSignParam(context, MARK_TEST_RESULT_URL, commonParams);
        return new ApiEntity(BASE_URL + MARK_TEST_RESULT_URL, params);
    }

    @SignKeys({"token", "serverId", "roleId"})
    private static final String SUBMIT_ROLE_URL = "api/data/roleReport";

    /**
     * Only token, serverId and roleId are signed. The names, levels and the two times, which go
     * through String.valueOf, are sent unsigned. roleInfo must not be null.
     */
    public static ApiEntity getSubmitRoleInfoApi(Context context, String tokenString, RoleInfo roleInfo, int type) {
        Map<String, String> commonParams = getCommonParams();
        commonParams.put("token", tokenString);
        commonParams.put("serverId", roleInfo.getServerID());
        commonParams.put("serverName", roleInfo.getServerName());
        commonParams.put("roleId", roleInfo.getRoleID());
        commonParams.put("roleName", roleInfo.getRoleName());
        commonParams.put("roleLevel", roleInfo.getRoleLevel());
        commonParams.put("vipLevel", roleInfo.getVip());
        commonParams.put("roleCreateTime", String.valueOf(roleInfo.getRoleCreateTime()));
        commonParams.put("roleUpgradeTime", String.valueOf(roleInfo.getRoleLevelUpTime()));
        Map<String, String> params = appendSignParam(context, SUBMIT_ROLE_URL, commonParams);
        return new ApiEntity(BASE_URL + SUBMIT_ROLE_URL, params);
    }

    @SignKeys("token")
    private static final String LOGOUT_URL = "api/user/logout";

    /**
     * Sends the common fields plus token, which is the only endpoint field in the sign.
     */
    public static ApiEntity getLogoutApi(Context context, String tokenString) {
        Map<String, String> commonParams = getCommonParams();
        commonParams.put("token", tokenString);
        Map<String, String> params = appendSignParam(context, LOGOUT_URL, commonParams);
        return new ApiEntity(BASE_URL + LOGOUT_URL, params);
    }

    @SignKeys({"fxUid", "log", "timestamp"})
    private static final String CRASH_REPORT_URL = "api/data/crashLogReport";

    /**
     * Lets a caller replace a value in the sign only. appendSignParam calls it for each annotated
     * key with the map's value, which may be null, and the result still goes through the null and
     * 100-character rules.
     */
    public interface CustomSignHandler {
        String transform(String key, String originalValue);
    }

    /**
     * timestamp is in seconds, e.g. 12345678 ms gives "12345". The full log is sent, but the sign
     * uses the lowercased MD5 of the log text in its place.
     */
    public static ApiEntity getCrashReportApi(Context context, String fxUIdStr, String crashLogStr) {
        Map<String, String> commonParams = getCommonParams();
        commonParams.put("fxUid", fxUIdStr);
        commonParams.put("log", crashLogStr);
        commonParams.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        Map<String, String> params = appendSignParam(context, CRASH_REPORT_URL, commonParams, new CustomSignHandler() {
            @Override
            public String transform(String key, String originalValue) {
                if ("log".equals(key)) {
                    return MD5.toMD5(originalValue).toLowerCase();
                }
                return originalValue;
            }
        });
        return new ApiEntity(BASE_URL + CRASH_REPORT_URL, params);
    }

    @SignKeys({"token", "fxAdUnitId"})
    private static final String GET_AD_UNIT_CONFIG = "api/ad/getAdUnitConfig";

    /**
     * token and fxAdUnitId are both sent and signed.
     */
    public static ApiEntity getAdUnitConfig(Context context, String token, String fxAdUnitId) {
        Map<String, String> commonParams = getCommonParams();
        commonParams.put("token", token);
        commonParams.put("fxAdUnitId", fxAdUnitId);
        Map<String, String> params = appendSignParam(context, GET_AD_UNIT_CONFIG, commonParams);
        return new ApiEntity(BASE_URL + GET_AD_UNIT_CONFIG, params);
    }

    @SignKeys({"token", "orderId", "status"})
    private static final String UPDATE_AD_STATUS = "api/ad/updateAdStatus";

    /**
     * status is sent and signed in decimal form, e.g. 2 gives "2".
     */
    public static ApiEntity getUpdateAdStatusApi(Context context, String token, String orderId, int status) {
        Map<String, String> commonParams = getCommonParams();
        commonParams.put("token", token);
        commonParams.put("orderId", orderId);
        commonParams.put("status", String.valueOf(status));
        Map<String, String> params = appendSignParam(context, UPDATE_AD_STATUS, commonParams);
        return new ApiEntity(BASE_URL + UPDATE_AD_STATUS, params);
    }

    @SignKeys({"token", "orderId", "cpOrderId", "adUnitConfigId", "serverId", "roleId", "notifyUrl"})
    private static final String CREATE_AD_ORDER = "api/ad/createAdOrder";

    /**
     * orderId is taken from the SDK order id in adParams, and adUnitConfigId comes from the int
     * argument. serverName, roleName and ext are sent unsigned, unlike ext in a purchase request,
     * where it is signed.
     */
    public static ApiEntity getCreateAdOrderApi(Context context, String token, int adUnitConfigId, AdParams adParams) {
        Map<String, String> commonParams = getCommonParams();
        commonParams.put("token", token);
        commonParams.put("orderId", adParams.getFxOrderId());
        commonParams.put("cpOrderId", adParams.getCpOrderId());
        commonParams.put("adUnitConfigId", String.valueOf(adUnitConfigId));
        commonParams.put("serverId", adParams.getServerId());
        commonParams.put("roleId", adParams.getRoleId());
        commonParams.put("notifyUrl", adParams.getNotifyUrl());
        commonParams.put("serverName", adParams.getServerName());
        commonParams.put("roleName", adParams.getRoleName());
        commonParams.put("ext", adParams.getExt());
        Map<String, String> params = appendSignParam(context, CREATE_AD_ORDER, commonParams);
        return new ApiEntity(BASE_URL + CREATE_AD_ORDER, params);
    }

}
