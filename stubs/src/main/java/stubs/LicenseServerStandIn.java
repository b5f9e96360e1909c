// Stand-in for the AMT ForeSight licence server (not available here): it refuses every key and never issues a token.
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class LicenseServerStandIn {
    private static final Pattern KEY = Pattern.compile("\"key\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    /** Starts it on 127.0.0.1 at the port given (0 picks a free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        HttpHandler refuse = exchange -> {
            Matcher key = KEY.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String message = "License key " + (key.find() ? key.group(1) : "") + " is not valid.";
            byte[] reply = ("{\"error\":\"invalid_key\",\"message\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("content-type", "application/json");
            exchange.sendResponseHeaders(403, reply.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(reply);
            }
        };
        server.createContext("/api/activate", refuse);
        server.createContext("/api/refresh", refuse);
        server.start();
        return server;
    }

    /** Argument: the port (0, or none, picks a free one). */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Licence server stand-in at http://127.0.0.1:" + server.getAddress().getPort());
    }
}
