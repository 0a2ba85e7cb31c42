/*
 * Tests HttpDownload against a local server that sends a 50000-byte body only for id 42 with the
 * header UserToken "secret", and a bodiless 404 otherwise. download fills DownloadData with the
 * URL, file path and that header, and records each listener callback as a string. It then runs
 * sendRequest and appends the final response code. The tests compare the written file and the
 * order of events.
 */
package com.fenrofen.lib.http.download.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenrofen.lib.http.download.DownloadData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final byte[] tone = new byte[50000];
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Casting i to byte gives a repeating 256-value pattern, so a shifted or misordered chunk
        // fails the byte comparison.
        for (int i = 0; i < tone.length; i++)
            tone[i] = (byte) i;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/tone/download/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean known = exchange.getRequestURI().getPath().endsWith("/42")
                        && "secret".equals(exchange.getRequestHeaders().getFirst("UserToken"));
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(known ? 200 : 404, known ? tone.length : -1);
                OutputStream out = exchange.getResponseBody();
                if (known)
                    out.write(tone);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/tone/download/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private List<String> download(String id, File file) {
        DownloadData data = new DownloadData();
        data.setDownloadId(id);
        data.setDownloadUrl(base + id);
        data.setFilePath(file.getPath());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("UserToken", "secret");
        data.setHeaders(headers);
        final List<String> events = new ArrayList<>();
        HttpDownload download = HttpDownload.create(data, RuntimeEnvironment.getApplication());
        download.setDownloadListener(new DownloadListener() {
            @Override
            public void sendCanceled(DownloadData d, int downloaded, int full) {
                events.add("cancel " + downloaded);
            }

            @Override
            public void sendStart(DownloadData d, int full) {
                events.add("start " + d.getDownloadId() + " " + full);
            }

            @Override
            public void sendFail(DownloadData d, int code, String message, int downloaded, int full) {
                events.add("fail " + code);
            }

            @Override
            public void sendSuccess(DownloadData d, int full) {
                events.add("success " + full);
            }

            @Override
            public void publishProgress(DownloadData d, int downloaded, int full) {
                events.add("progress " + downloaded);
            }
        });
        // events is read as soon as sendRequest returns, so the test depends on the download
        // finishing on this thread.
        download.sendRequest();
        events.add("code " + download.getResponseCode());
        return events;
    }

    @Test
    public void downloadsToTheFileWithProgress() throws IOException {
        // The ringtones subfolder does not exist beforehand, so the download must create the
        // parent directories.
        File file = new File(tmp.getRoot(), "ringtones/tone.mp3");
        List<String> events = download("42", file);

        assertArrayEquals(tone, Files.readAllBytes(file.toPath()));
        assertEquals("start 42 50000", events.get(0));
        // The number of progress events in between is not fixed; only the last one must report the
        // full 50000 bytes, followed by success and the code.
        assertEquals("progress 50000", events.get(events.size() - 3));
        assertEquals("success 50000", events.get(events.size() - 2));
        assertEquals("code 200", events.get(events.size() - 1));
    }

    @Test
    public void unknownToneFailsWithoutAFile() {
        File file = new File(tmp.getRoot(), "none.mp3");
        List<String> events = download("7", file);

        // A 404 gives exactly one fail event, with no start or progress, and leaves no file
        // behind.
        assertEquals("[fail 404, code 404]", events.toString());
        assertFalse(file.exists());
    }
}
