// Stand-in for the tordaza SDK's upload collector, the server that com.tordaza.network.UploadClient posts to.
package collector;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Takes POST /upload/session, /upload/crash and /upload/anr on 127.0.0.1, keeps each JSON object it
 * is sent, and answers 200; 400 for a body that is no JSON object, 404 and 405 for other paths and
 * methods.
 */
public final class UploadCollector {

  public static final class Upload {
    public final String kind;
    public final JsonObject body;

    Upload(String kind, JsonObject body) {
      this.kind = kind;
      this.body = body;
    }
  }

  private static final List<String> KINDS = Arrays.asList("session", "crash", "anr");
  private final HttpServer server;
  private final List<Upload> received = new ArrayList<>();

  public UploadCollector() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/upload/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        String kind = exchange.getRequestURI().getPath().substring("/upload/".length());
        int status = 200;
        if (!KINDS.contains(kind)) {
          status = 404;
        } else if (!"POST".equals(exchange.getRequestMethod())) {
          status = 405;
        } else {
          try {
            JsonObject body = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject();
            synchronized (received) {
              received.add(new Upload(kind, body));
            }
          } catch (RuntimeException e) {
            status = 400;
          }
        }
        byte[] answer = ("{\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
      }
    });
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  /** Base address to give TordaZa.init, e.g. http://127.0.0.1:41234. */
  public String getUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** What was received so far, oldest first. */
  public List<Upload> getReceived() {
    synchronized (received) {
      return new ArrayList<>(received);
    }
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
    return bytes.toString("UTF-8");
  }
}
