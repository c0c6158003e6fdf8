/*
 * Stand-in for the license server, which can't be had here. It is not the real server: it prints
 * every request it receives and never grants a license.
 *
 * Run with the JDK alone: java stubs/LicenseServer.java [port]   (default port 8888)
 *
 *   POST /license/register            always refuses: 200 with a registration response whose
 *                                     "successful" is false and whose "errorMessage" says why
 *   POST /license/evaluation_request  takes the evaluation request and answers 200
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/license/register", exchange -> answer(exchange, "registration request",
                "{\"envelopType\":\"registration_response\",\"successful\":false,"
                        + "\"errorMessage\":\"This license server grants no licenses: the product key is not accepted.\"}"));
        server.createContext("/license/evaluation_request", exchange -> answer(exchange, "evaluation request",
                "{\"received\":true}"));
        server.start();
        System.out.println("Stand-in license server listening on http://localhost:" + port + "/license");
    }

    private static void answer(HttpExchange exchange, String what, String response) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + what + ": " + body);
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
