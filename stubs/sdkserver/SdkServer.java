/*
 * Stand-in for the checkout SDK's server, on the JDK's com.sun.net.httpserver. GET /boot answers
 * the boot JSON {"severity": ..., "logUrl": ...} with logUrl pointing at this server's /log; POST
 * /log prints the JSON body it receives and keeps it in received.
 * Run: java stubs/sdkserver/SdkServer.java PORT SEVERITY   (boot URL: http://localhost:PORT/boot)
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SdkServer {
    public static final String BOOT_PATH = "/boot";
    public static final String LOG_PATH = "/log";

    public final List<String> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final String host;

    public SdkServer(String host, int port, String severity) throws IOException {
        this.host = host;
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext(BOOT_PATH, exchange ->
                respond(exchange, 200, "{\"severity\":\"" + severity + "\",\"logUrl\":\"" + url(LOG_PATH) + "\"}"));
        server.createContext(LOG_PATH, exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                respond(exchange, 405, "{}");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("log received: " + body);
            received.add(body);
            respond(exchange, 200, "{}");
        });
        server.start();
    }

    public String url(String path) {
        return "http://" + host + ":" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String severity = args.length > 1 ? args[1] : "info";
        SdkServer server = new SdkServer("localhost", port, severity);
        System.out.println("SDK server stand-in, boot URL: " + server.url(BOOT_PATH));
    }
}
