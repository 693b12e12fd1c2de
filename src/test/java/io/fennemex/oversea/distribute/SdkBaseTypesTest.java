/*
 * Tests the SDK's base pieces against a local HttpServer on a free port of 127.0.0.1. They cover
 * the init request and its signed form body, and the server-sent strings that override local ones.
 * They also cover the host check, parameter signing, the callback proxy that lets internal
 * listeners hear each game callback first, and the customer-service message fan-out. Every handler
 * stores the request body it read in posted, so tests can check what the SDK sent. Replies come
 * back off the main thread, so await pumps the main looper until a result appears.
 */
package io.fennemex.oversea.distribute;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import io.fennemex.oversea.distribute.data.BaseTO;
import io.fennemex.oversea.distribute.data.ClientInternationalTO;
import io.fennemex.oversea.distribute.data.InitTO;
import io.fennemex.oversea.distribute.plugin.CustomServicePluginManager;
import io.fennemex.oversea.distribute.plugin.ICustomerService;
import io.fennemex.oversea.distribute.plugin.InternalCallbacks;
import io.fennemex.oversea.distribute.request.ApiEntity;
import io.fennemex.oversea.distribute.request.GsonRequest;
import io.fennemex.oversea.distribute.request.RequestManager;
import io.fennemex.oversea.distribute.request.UriHelper;
import io.fennemex.oversea.distribute.util.HostCheckTool;
import io.fennemex.oversea.distribute.util.IoUtil;
import io.fennemex.oversea.distribute.util.StringResUtil;
import io.fennemex.oversea.security.FennemexCodecUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkBaseTypesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    private final AtomicReference<String> posted = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from it only after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One path answers the body the host check expects and one answers something else, so a
        // host that replies with the wrong body can be told apart from the right one.
        answer("/ok/connectMonitor", "EVERYTHING_IS_OK");
        answer("/down/connectMonitor", "MAINTENANCE");
        answer("/api/common/init", "{\"code\":200,\"msg\":\"ok\",\"data\":{\"startNewGameMode\":1,"
                + "\"clientInternational\":[{\"key\":\"network_error\",\"value\":\"Server says offline\"}]}}");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void answer(String path, final String body) {
        server.createContext(path, exchange -> {
            // The body is stored before the reply is written, so it is already set by the time the
            // SDK parses the answer.
            posted.set(IoUtil.readTextStream(exchange.getRequestBody(), "UTF-8"));
            byte[] bytes = body.getBytes("UTF-8");
            // The content length is the UTF-8 byte count, which can differ from the string's char
            // count.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, idling the main looper each round so
        // callbacks posted there run; it returns null if nothing arrives.
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return ref.get();
    }

    @Test
    public void initRequestParsesTheReplyAndTheServerPairsOverrideLocalStrings() throws Exception {
        // BASE_URL is static, so every request built after this goes to the local server.
        UriHelper.BASE_URL = base;
        ApiEntity api = UriHelper.getInitApi(context);
        // A null parameter must be posted as an empty value; wrapping the body in "&" lets the
        // check match the field wherever it sits.
        api.params.put("nickName", null);
        final AtomicReference<BaseTO<InitTO>> reply = new AtomicReference<>();
        // Method 1 is Volley's POST; an error reply becomes an AssertionError instead of leaving
        // reply null.
        GsonRequest<BaseTO<InitTO>> request = new GsonRequest<>(1, api.url, reply::set,
                (VolleyError error) -> { throw new AssertionError(error); }, api.params,
                new TypeToken<BaseTO<InitTO>>() { }.getType());
        RequestManager.startRequest(context, request);

        assertTrue(await(reply).isSuccess());
        assertEquals(1, reply.get().getData().getStartNewGameMode());
        assertTrue(posted.get(), ("&" + posted.get() + "&").contains("&nickName=&"));
        // The sign value posted must be the one computed into the parameters.
        assertTrue(posted.get(), posted.get().contains("sign=" + api.params.get("sign")));

        StringResUtil.init(context);
        // Before the server pairs, the local string applies. After them, the server's value
        // replaces it while other keys keep their local text, and an unknown key comes back as
        // itself. The last init restores the local strings for later tests.
        assertEquals("Network error, please try again.", StringResUtil.get("network_error"));
        ClientInternationalTO international = new ClientInternationalTO();
        international.setPairs(reply.get().getData().getClientInternational());
        StringResUtil.init(context, international);
        assertEquals("Server says offline", StringResUtil.get("network_error"));
        assertEquals("OK", StringResUtil.get("tips_confirm"));
        assertEquals("no_such_key", StringResUtil.get("no_such_key"));
        StringResUtil.init(context);
    }

    private HostCheckTool.CheckResult check(String... hosts) throws InterruptedException {
        List<HostCheckTool.CheckCandidate> candidates = new ArrayList<>();
        // Each host prefix gets "connectMonitor" appended and must answer EVERYTHING_IS_OK to
        // count.
        for (String host : hosts) {
            candidates.add(new HostCheckTool.CheckCandidate(host + "connectMonitor", "EVERYTHING_IS_OK"));
        }
        final AtomicReference<Object> result = new AtomicReference<>();
        // A null result is stored as "none" so await can stop, since a null reference would look
        // like no answer yet; it is turned back into null below.
        new HostCheckTool(context, candidates, r -> result.set(r == null ? "none" : r)).start();
        Object r = await(result);
        return r instanceof HostCheckTool.CheckResult ? (HostCheckTool.CheckResult) r : null;
    }

    @Test
    public void hostCheckPicksTheFirstCandidateThatAnswersTheExpectedBody() throws Exception {
        // Port 1 refuses, "down/" answers MAINTENANCE, "ok/" at index 2 is the first match, and
        // the second "ok/" at index 3 is never chosen; with no match, the result is null.
        assertEquals(2, check("http://127.0.0.1:1/", base + "down/", base + "ok/", base + "ok/").getIndex());
        assertNull(check("http://127.0.0.1:1/", base + "down/"));
    }

    @Test
    public void signFollowsTheSignedValuesOnly() {
        // Equal arguments give an equal sign, and changing either the uid or the number changes
        // it, so the sign depends on these values alone.
        String sign = UriHelper.getLoginApi(context, "fx1", 0).params.get("sign");
        assertEquals(sign, UriHelper.getLoginApi(context, "fx1", 0).params.get("sign"));
        assertNotEquals(sign, UriHelper.getLoginApi(context, "fx2", 0).params.get("sign"));
        assertNotEquals(sign, UriHelper.getLoginApi(context, "fx1", 1).params.get("sign"));
        // A null value signs the same as an empty one.
        assertEquals(FennemexCodecUtil.signParam(1, new String[]{"key", null}),
                FennemexCodecUtil.signParam(1, new String[]{"key", ""}));
    }

    @Test
    public void everyInternalListenerHearsTheCallbackBeforeTheGameEvenWhenOneThrows() {
        final List<String> heard = new ArrayList<>();
        // The thrower is registered first. The expected order shows listeners run in registration
        // order, before the game, and one listener throwing stops neither the next listener nor
        // the game.
        LoginCallback thrower = new Recorder(heard, "thrower");
        LoginCallback sdkSide = new Recorder(heard, "sdk");
        InternalCallbacks.register(LoginCallback.class, thrower);
        InternalCallbacks.register(LoginCallback.class, sdkSide);
        try {
            CallbackProxy.wrap((LoginCallback) new Recorder(heard, "game")).onLoginFailure(310, "banned");
        } finally {
            InternalCallbacks.unregister(LoginCallback.class, thrower);
            InternalCallbacks.unregister(LoginCallback.class, sdkSide);
        }
        assertEquals(Arrays.asList("thrower 310", "sdk 310", "game 310"), heard);
    }

    @Test
    public void wrapKeepsInheritedInterfacesAndLetsADroppedDelegateGo() throws Exception {
        final List<String> heard = new ArrayList<>();
        // The anonymous subclass implements LoginCallback only through Recorder, so wrap must find
        // interfaces declared on superclasses.
        LoginCallback inherited = CallbackProxy.wrap((LoginCallback) new Recorder(heard, "game") { });
        inherited.onLoginFailure(310, "banned");
        assertEquals(Arrays.asList("game 310"), heard);

        // wrap's result is dropped at once. Once garbage collection clears the weak reference,
        // nothing wrap stored keeps the delegate reachable; the loop tries up to 50 collections 20
        // ms apart.
        WeakReference<Object> dropped = new WeakReference<Object>(new Recorder(heard, "dropped"));
        CallbackProxy.wrap(dropped.get());
        for (int i = 0; i < 50 && dropped.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(dropped.get());
    }

    @Test
    public void newMessageReachesEveryCallbackWhenEachRemovesItself() throws Exception {
        final ICustomerService.OnNewMessageCallback[] fanOut = new ICustomerService.OnNewMessageCallback[1];
        // The proxy keeps the one callback the manager registers with the service, so the test can
        // fire it; every other method returns null.
        ICustomerService service = (ICustomerService) Proxy.newProxyInstance(ICustomerService.class.getClassLoader(),
                new Class<?>[] {ICustomerService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setOnNewMessageCallback")) {
                        fanOut[0] = (ICustomerService.OnNewMessageCallback) args[0];
                    }
                    return null;
                });
        final CustomServicePluginManager manager = CustomServicePluginManager.getInstance();
        Field impls = CustomServicePluginManager.class.getDeclaredField("impls"); // no such plugin ships
        impls.setAccessible(true);
        Object shipped = impls.get(manager);
        // Reflection swaps the manager's impls for the proxy, and the finally block puts the
        // shipped list back.
        impls.set(manager, Collections.singletonList(service));
        final List<String> heard = new ArrayList<>();
        try {
            for (final String name : new String[] {"a", "b"}) {
                // Each callback removes itself while the fan-out is running; both must still be
                // heard, so removal during delivery must not skip or break the rest.
                manager.setOnNewMessageCallback(new ICustomerService.OnNewMessageCallback() {
                    @Override
                    public void onNewMessage(boolean hasNew, Object extra) {
                        heard.add(name);
                        manager.removeOnNewMessageCallback(this);
                    }
                });
            }
            fanOut[0].onNewMessage(true, null);
        } finally {
            impls.set(manager, shipped);
        }
        // Sorted because the delivery order is not what the test checks.
        Collections.sort(heard);
        assertEquals(Arrays.asList("a", "b"), heard);
    }

    /**
     * Records "name code" for each login failure, and the one named "thrower" throws after
     * recording, so a test can see who ran and in what order.
     */
    private static class Recorder implements LoginCallback {
        private final List<String> heard;
        private final String name;

        Recorder(List<String> heard, String name) {
            this.heard = heard;
            this.name = name;
        }

        @Override
        public void onLoginSuccess(FennemexUser user) {
        }

        @Override
        public void onLoginCancel() {
        }

        @Override
        public void onLoginFailure(int code, String msg) {
            heard.add(name + " " + code);
            if ("thrower".equals(name)) {
                throw new IllegalStateException("listener fault");
            }
        }
    }
}
