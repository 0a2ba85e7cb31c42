/*
 * Runs the ringtone SDK end to end against a local HTTP server and prints what each call yields
 * instead of asserting. The server answers any path under /tones/ with a fixed 4096-byte body.
 * requestAndFetch downloads the item from it and reports through a callback, which is polled while
 * the main looper is drained. The default-ringtone lookup then reads what that call stored, and
 * the preview URL is built from the same item without using the network.
 */
package com.dordatix.ringtone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dordatix.ringtone.sdk.download.action.PreviewUrlBuilder;
import com.dordatix.ringtone.sdk.helper.RingtoneHelper;
import com.dordatix.ringtone.sdk.helper.RingtoneUtils;
import com.dordatix.ringtone.sdk.io.RingtoneCallback;
import com.dordatix.ringtone.sdk.model.ContentItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Example use of the ringtone SDK (not part of the suite): mvn -q test -Dtest=RingtoneExample
 * A local server plays the content server and hands out one tone file.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneExample {

    @Test
    public void run() throws Exception {
        final byte[] tone = new byte[4096];
        // Port 0 lets the system pick a free port; the item's URL is built from getAddress()
        // later, so the two always agree.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tones/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, tone.length);
                exchange.getResponseBody().write(tone);
                exchange.close();
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        ContentItem item = new ContentItem();
        item.setContentId("1001");
        item.setContentName("Sunrise");
        item.setDownloadURL("http://127.0.0.1:" + server.getAddress().getPort() + "/tones/1001.mp3");
        item.setClipId("1001");
        item.setCategory("Pop");
        item.setSubCategory("New");

        // 1. set the item as the device ringtone (downloads it first)
        final Object[] answer = new Object[1];
        // The callback writes into a one-element array because anonymous classes can capture only
        // effectively final locals; a null slot means no answer yet.
        new RingtoneHelper(app).requestAndFetch(item, null, new RingtoneCallback() {
            @Override
            public void onSuccess(Object response) {
                answer[0] = "set: " + ((ContentItem) response).getFilePath();
            }

            @Override
            public void onError(String msg) {
                answer[0] = "error: " + msg;
            }
        });
        // The answer is posted to the main looper, which Robolectric does not run by itself, so
        // each pass idles it and sleeps 20 ms; after 500 passes, about 10 seconds, the loop gives
        // up and null is printed.
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The server is stopped only after the wait, so it stays up for the whole download.
        server.stop(0);
        System.out.println("requestAndFetch -> " + answer[0]);

        // 2. which stored item is the current default ringtone
        ContentItem current = RingtoneUtils.getDefaultRingtone(app);
        System.out.println("default ringtone -> " + (current == null ? null : current.getContentName() + " (" + current.getRingtonePath() + ")"));

        // 3. a streaming preview URL, parameters encoded with assets/codetable.txt
        System.out.println("preview URL -> " + new PreviewUrlBuilder().build(app, item, "https://preview.example/stream/", 0, ".mp3"));
    }
}
