/*
 * Replacement for the quotes server, which can't be had here. It serves the categories and quotes
 * of quotes.txt beside it, and their pictures from images/, on this machine's loopback address:
 *   /api?action=getCategories&appId=N                      {"categories":[{"id":..,"name":..}, ..]}
 *   /api?action=getQuotes&categoryId=C&start=S&limit=L     {"quotes":[{"id":..,"image":..}, ..]}
 *   /images/NAME                                           the picture
 * The parameters may come in the query or as a form body. Started from the project's root:
 *   java stubs/server/QuotesServer.java [port, 8765 by default]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuotesServer {

    private static final Path DIR = Paths.get("stubs", "server");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        List<String[]> records = new ArrayList<>();
        for (String line : Files.readAllLines(DIR.resolve("quotes.txt"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                records.add(line.trim().split(" ", 4));
            }
        }

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api", exchange -> answer(exchange, records));
        server.createContext("/images/", QuotesServer::picture);
        server.start();
        System.out.println("Quotes server on http://localhost:" + port + "/api");
    }

    private static void answer(HttpExchange exchange, List<String[]> records) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : (exchange.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                params.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }

        StringBuilder items = new StringBuilder();
        try {
            String action = String.valueOf(params.get("action"));
            String key;
            if (action.equals("getCategories")) {
                key = "categories";
                for (String[] record : records) {
                    if (record[0].equals("category") && record[1].equals(params.get("appId"))) {
                        items.append(",{\"id\":").append(record[2]).append(",\"name\":\"")
                                .append(record[3].replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
                    }
                }
            } else if (action.equals("getQuotes")) {
                key = "quotes";
                int start = Integer.parseInt(params.get("start"));
                int limit = Integer.parseInt(params.get("limit"));
                String images = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
                int index = 0;
                for (String[] record : records) {
                    if (record[0].equals("quote") && record[1].equals(params.get("categoryId"))) {
                        if (index >= start && index < start + limit) {
                            items.append(",{\"id\":").append(record[2]).append(",\"image\":\"")
                                    .append(images).append(record[3]).append("\"}");
                        }
                        index++;
                    }
                }
            } else {
                sendJson(exchange, 400, "{\"error\":\"unknown action\"}");
                return;
            }
            sendJson(exchange, 200, "{\"" + key + "\":[" + (items.length() > 0 ? items.substring(1) : "") + "]}");
        } catch (NumberFormatException e) {
            sendJson(exchange, 400, "{\"error\":\"start and limit must be numbers\"}");
        }
    }

    private static void picture(HttpExchange exchange) throws IOException {
        Path images = DIR.resolve("images").toAbsolutePath().normalize();
        Path file = images.resolve(exchange.getRequestURI().getPath().substring("/images/".length())).normalize();
        if (file.startsWith(images) && Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
