/*
 * Tests AsyncHttp against a local server that records each request's method, "ct" header and body,
 * and answers with a fixed JSON item and a LastVersion header. request builds a POST with an Item
 * body and a listener that copies the success flag, parsed item and response into a Result. run
 * executes the task and idles the main looper so the listener is called. The tests vary the cache
 * property flags and the connectivity that ConnectivityManager reports, to check when the stored
 * JSON is used.
 */
package com.fenrofen.lib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpTest {

    public static class Item {
        String name;
        int count;
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String url;
    /**
     * One entry for each request that reaches the server, in order; the count shows whether a run
     * went to the network or to the cache.
     */
    private final List<String> requestBodies = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/item", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requestBodies.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("ct") + " "
                        + IOUtils.toString(exchange.getRequestBody(), "UTF-8"));
                byte[] body = "{\"name\":\"tone\",\"count\":3}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("LastVersion", "7");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/item";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the task as the app does (execute) and delivers onPostExecute on the main looper. */
    private void run(AsyncHttp http) throws Exception {
        // get() waits up to 10 seconds for the background work, but onPostExecute is posted to the
        // main looper, which Robolectric runs only when idled, so the listener is called after the
        // idle call.
        http.execute().get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static class Result {
        Boolean success;
        Item item;
        HttpResponse response;
    }

    private AsyncHttp request(int properties, final Result result) {
        AsyncHttp http = new AsyncHttp(context);
        http.setRequestUrl(url);
        http.setRequestMethod(MyHttp.REQUEST_METHOD.POST);
        java.util.HashMap<String, String> headers = new java.util.HashMap<>();
        headers.put("ct", "MX");
        http.setHeaders(headers);
        http.setRequestObject(new Item());
        http.setProperties(properties);
        // One hour in milliseconds, so cached entries stay valid for the whole test.
        http.setTimeToCache(60 * 60 * 1000);
        http.setPostExec(new HttpListener<Item>() {
            @Override
            public boolean onSuccess(HttpResponse response, Item obj) {
                result.success = true;
                result.item = obj;
                result.response = response;
                return true;
            }

            @Override
            public void onGenericError(HttpResponse response, Item obj) {
                result.success = false;
                result.item = obj;
                result.response = response;
            }
        });
        return http;
    }

    @Test
    public void postIsParsedIntoTheListenersType() throws Exception {
        Result result = new Result();
        run(request(0, result));

        assertEquals(Boolean.TRUE, result.success);
        assertEquals("tone", result.item.name);
        assertEquals(3, result.item.count);
        assertEquals(200, result.response.getResponseCode());
        assertTrue(result.response.isConnectToNetwork());
        // HttpServer's Headers stores names with only the first letter capitalised, so the header
        // sent as LastVersion arrives as Lastversion.
        assertEquals("7", result.response.getResponseHeaders().get("Lastversion").get(0));
        // The default Item is sent as {"count":0}: its null name is left out of the body.
        assertEquals("POST MX {\"count\":0}", requestBodies.get(0));
    }

    @Test
    public void cacheIsServedWhenTheNetworkFails() throws Exception {
        // This first run, with CACHE_RESPONSE, stores the answer so later runs have something to
        // fall back on.
        run(request(AsyncHttp.CACHE_RESPONSE, new Result()));

        // no connectivity: without USES_CACHE_ON_ERROR the listener gets the error
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the task see no connectivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        Result failed = new Result();
        run(request(0, failed));
        assertEquals(Boolean.FALSE, failed.success);
        assertNull(failed.item);
        assertFalse(failed.response.isConnectToNetwork());

        Result cached = new Result();
        // With USES_CACHE_ON_ERROR, the failed request is answered from the cache as a success but
        // is still marked as not connected, and the server count stays at 1.
        run(request(AsyncHttp.USES_CACHE_ON_ERROR, cached));
        assertEquals(Boolean.TRUE, cached.success);
        assertEquals("tone", cached.item.name);
        assertFalse(cached.response.isConnectToNetwork());
        assertEquals(1, requestBodies.size());

        // after a cache reset nothing is left to fall back on
        AsyncHttp.clearJsonOnCache(context);
        Result cleared = new Result();
        run(request(AsyncHttp.USES_CACHE_ON_ERROR, cleared));
        // After clearJsonOnCache, the same fallback has nothing to return, so the listener reports
        // failure.
        assertEquals(Boolean.FALSE, cleared.success);
    }

    @Test
    public void cacheIsKeptApartForEachRequestObject() throws Exception {
        run(request(AsyncHttp.CACHE_RESPONSE, new Result()));

        // The cache lookup depends on the request object: a body with count 5 is not found in the
        // cache, so it goes to the server as the second request.
        AsyncHttp other = request(AsyncHttp.USES_CACHE_ALWAYS_IF_CAN, new Result());
        Item item = new Item();
        item.count = 5;
        other.setRequestObject(item);
        run(other);
        assertEquals("POST MX {\"count\":5}", requestBodies.get(1));

        // the first request object again is answered from the cache
        run(request(AsyncHttp.USES_CACHE_ALWAYS_IF_CAN, new Result()));
        // Only two requests reached the server, so the third run, with the original body, was
        // answered from the cache.
        assertEquals(2, requestBodies.size());
    }

    @Test
    public void workerModeReportsAFailedRequest() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Result failed = new Result();
        AsyncHttp http = request(AsyncHttp.USES_CACHE_ON_ERROR, failed);
        // In WORKER mode, a request with no network and nothing cached must still reach the
        // listener as an error.
        http.setProcessThread(AsyncHttp.PROCESS_THREAD.WORKER);
        run(http);

        assertEquals(Boolean.FALSE, failed.success);
        assertFalse(failed.response.isConnectToNetwork());
    }
}
