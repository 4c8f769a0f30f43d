package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * Stand-in for the SDK's own config and log server, on localhost (port 18080 unless given).
 * GET ad/config answers the config file (stubs/ad_config.json, read at each request); POST ad/log
 * appends the body to target/stub-server-logs.txt, answering 200.
 * Both paths are also served under test/, the SDK's test host.
 */
public class AdServerStub {
    private static final File LOG_FILE = new File("target/stub-server-logs.txt");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File configFile = new File(args.length > 1 ? args[1] : "stubs/ad_config.json");
        start(port, configFile);
        System.out.println("AdServerStub on http://localhost:" + port + "/ serving " + configFile);
    }

    public static HttpServer start(int port, final File configFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        HttpHandler config = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"GET".equals(exchange.getRequestMethod())) {
                    answer(exchange, 405, "");
                } else if (!configFile.isFile()) {
                    answer(exchange, 404, "");
                } else {
                    answer(exchange, 200, new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));
                }
            }
        };
        HttpHandler log = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    answer(exchange, 405, "");
                    return;
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (LOG_FILE) {
                    LOG_FILE.getAbsoluteFile().getParentFile().mkdirs();
                    Files.write(LOG_FILE.toPath(), (body + "\n").getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                answer(exchange, 200, "{\"code\":0,\"msg\":\"ok\"}");
            }
        };
        server.createContext("/ad/config", config);
        server.createContext("/test/ad/config", config);
        server.createContext("/ad/log", log);
        server.createContext("/test/ad/log", log);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
