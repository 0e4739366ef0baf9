/*
 * Checks how HttpClient talks to its server. Normal replies come from the Host's StubServer;
 * crafted replies, and inspection of what the client sent, come from an OkHttp MockWebServer that
 * useMock switches in. Every test sends through the request helper, which wraps one get or post
 * and waits on the main looper until the callback has stored either the data or a RequestResult.
 * tearDown stops MockWebServer before Host.close.
 */
package cn.galtadex.cupid.android;

import android.content.Intent;

import cn.galtadex.cupid.android.common.ServerConfig;
import cn.galtadex.cupid.android.common.net.HttpClient;
import cn.galtadex.cupid.android.common.net.RequestResult;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.account.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** HttpClient's envelope, statuses, token/cookie saving and sign; the server's auth errors. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private Host host;
    /**
     * getPort in useMock starts it on first use; queued replies are served in the order enqueued.
     */
    private final MockWebServer mock = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        mock.shutdown();
        host.close();
    }

    @Test
    public void envelopeAndStatuses() throws Exception {
        // A GET to the StubServer; the field path picks one string out of data, so success yields
        // that value rather than the envelope.
        assertEquals(" 抓中了 ", request("cupid/config/getInfo", "data.winShowDesc.winResult", false));
        // A POST without a code gets the server's envelope error: status 5 with the server's own
        // code and message.
        RequestResult serverError = (RequestResult) request("cupid/user/login", null, true);
        assertEquals(Arrays.asList(5, 1, "缺少参数 code"), Arrays.asList(serverError.status, serverError.code, serverError.message));
        // The same path by GET gets HTTP 405 from the StubServer, which gives status 1 with the
        // HTTP code.
        RequestResult httpError = (RequestResult) request("cupid/user/login", null, false);
        assertEquals(Arrays.asList(1, 405), Arrays.asList(httpError.status, httpError.code));

        // A 200 whose body is not the JSON envelope gives status 2.
        mock.enqueue(new MockResponse().setBody("<html>busy</html>"));
        useMock();
        assertEquals(2, ((RequestResult) request("cupid/config/getInfo", null, false)).status);
        mock.shutdown();
        // After shutdown the port refuses connections, which gives status 0.
        assertEquals(0, ((RequestResult) request("cupid/config/getInfo", null, false)).status);
    }

    @Test
    public void tokenAndCookiesAreSavedAndSentBack() throws Exception {
        // The first reply carries a new token in its body and two Set-Cookie headers; the second
        // is a 500 whose body carries another token.
        mock.enqueue(new MockResponse().setBody("{\"code\":1,\"codeMsg\":\"x\",\"token\":\"t-new\"}")
                .addHeader("Set-Cookie", "sid=1; Path=/").addHeader("Set-Cookie", "lang=zh"));
        mock.enqueue(new MockResponse().setResponseCode(500).setBody("{\"code\":0,\"token\":\"t-500\"}"));
        useMock();
        request("cupid/config/getInfo", null, false);
        // Saved even though the reply carries error code 1.
        assertEquals("t-new", AccountManager.getToken());
        request("cupid/config/getInfo", null, false);
        // takeRequest returns requests in arrival order; the first is discarded.
        mock.takeRequest();
        RecordedRequest second = mock.takeRequest();
        // The second request sends back the saved token and both cookies as they were set. The
        // 500's token is not saved, so the token stays t-new.
        assertEquals("t-new", second.getHeader("token"));
        assertEquals(Arrays.asList("sid=1; Path=/", "lang=zh"), second.getHeaders().values("Cookie"));
        assertEquals("t-new", AccountManager.getToken());
    }

    @Test
    public void signCoversSaltAndSortedPairsWithoutUidAndToken() throws Exception {
        // Token and uid are both saved, so the request carries them in headers, yet the sign must
        // leave them out.
        AccountManager.saveToken("t-1");
        AccountManager.saveUid("7");
        mock.enqueue(new MockResponse().setBody("{\"code\":0}"));
        useMock();
        request("cupid/room/joinRoom", null, true, "roomId", "3", "content", "a b");
        RecordedRequest sent = mock.takeRequest();
        // TreeMap gives the sorted order the sign expects: appVersion, caller, content, from,
        // imei, model, os, osVersion, roomId, timestamp.
        Map<String, String> signed = new TreeMap<>();
        signed.put("roomId", "3");
        signed.put("content", "a b");
        // Header values the client added are read back from the request, so the test needs no
        // knowledge of them.
        for (String name : new String[]{"appVersion", "model", "os", "osVersion", "imei", "timestamp", "from", "caller"}) {
            signed.put(name, sent.getHeader(name));
        }
        // The text is the salt followed by each name and its value, with no separators.
        StringBuilder text = new StringBuilder("YOUR_SIGN_SALT");
        for (Map.Entry<String, String> pair : signed.entrySet()) {
            text.append(pair.getKey()).append(pair.getValue());
        }
        // MD5 over the UTF-8 text; %032x gives 32 lowercase hex digits and keeps the leading
        // zeros.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sent.getHeader("sign"));
        // uid is sent but, like token, stays out of the sign.
        assertEquals("7", sent.getHeader("uid"));
    }

    @Test
    public void authErrorsEndTheSessionWithTheirMessage() throws Exception {
        // The error code the dispatcher answers with for non-alias requests, set per case.
        final int[] code = new int[1];
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Paths ending in Alias get code 0, so each logout's alias call succeeds; every
                // other request gets the current case's code.
                int answer = request.getPath().endsWith("Alias") ? 0 : code[0];
                return new MockResponse().setBody("{\"code\":" + answer + ",\"codeMsg\":\"\"}");
            }
        });
        useMock();
        // Each case pairs an auth error code with the exact message the app must toast.
        String[][] cases = {{"1005", "登录失效，请重新登录"}, {"1004", "您的操作违法了规则，暂时无法使用客户端"}, {"1008", "用户编号为空，请重新登录"}};
        for (String[] error : cases) {
            code[0] = Integer.parseInt(error[0]);
            // Saved again for each case, because the previous case logged out.
            AccountManager.saveToken("t-1");
            expectLogout(error[1]);
            // Each case makes two requests, the list request and the alias call its logout sends,
            // so an even count means the alias call has arrived before the next case starts.
            Host.waitFor("alias unbound", () -> mock.getRequestCount() % 2 == 0);
        }
    }

    /** A request that the server refuses for its session: the message is shown and the login screen opens. */
    private void expectLogout(String message) throws Exception {
        request("cupid/room/list", null, false, "pageNum", "1", "pageSize", "20");
        final Intent[] next = new Intent[1];
        // The intent is captured inside the condition because nextStarted consumes it.
        Host.waitFor("login screen", () -> (next[0] = Host.nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(AccountManager.isLoggedIn());
    }

    private void useMock() throws Exception {
        // Replaces the StubServer address saved by Host, so later requests in this test go to
        // MockWebServer.
        ServerConfig.saveEnvConfig("http://127.0.0.1:" + mock.getPort(), false, false);
    }

    /** Sends one request through HttpClient and returns the data or the RequestResult of the error. */
    private static Object request(String path, String field, boolean post, String... params) throws Exception {
        Map<String, String> form = new HashMap<>();
        // params alternate name and value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            form.put(params[i], params[i + 1]);
        }
        final Object[] out = new Object[1];
        ResponseCallback<Object> callback = new ResponseCallback<Object>() {
            @Override
            public void onSuccess(HttpClient client, Object data) {
                // Null data is stored as an empty string, so waitFor, which polls for non-null,
                // still ends.
                out[0] = data == null ? "" : data;
            }

            @Override
            public void onError(HttpClient client, RequestResult error) {
                out[0] = error;
            }
        };
        HttpClient<Object> client = new HttpClient<>(path, form);
        if (post) {
            client.post(field, String.class, callback);
        } else {
            client.get(field, String.class, callback);
        }
        Host.waitFor(path, () -> out[0] != null);
        return out[0];
    }
}
