// Stand-in for the users' mail servers that a site's navigation answer names (davidWebAccesses); part of StubServer, see below.
package com.Renrivo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The mail servers of the data file ("mailServers": a davidSiteId and its mails, each with the personId of its user)
 * under /david/DAVIDSITEID/, the endpoint that a site's navigation answer gives for each of its davidWebAccesses.
 * POST v1.0/graph answers a query for email(id: "...") with the fields that the query names, under the query's alias
 * if it has one; PATCH v1.0/me/Mails/ID takes the fields of its body into the mail (isRead). Only the mail's user (by
 * the bearer token) is served; the changes are kept in memory.
 */
final class MailServer {

    private static final Pattern EMAIL = Pattern.compile("(?:(\\w+)\\s*:\\s*)?email\\(id:\\s*\"([^\"]*)\"\\)\\s*\\{(.*)\\}", Pattern.DOTALL);

    private final JsonObject data;
    private final Function<String, String> personId;
    private final String address;
    /** What the app changed, by davidSiteId/mail id. */
    private final Map<String, JsonObject> changes = new ConcurrentHashMap<>();

    MailServer(HttpServer http, JsonObject data, Function<String, String> personId) {
        this.data = data;
        this.personId = personId;
        this.address = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/david/", this::handle);
    }

    /** A site's davidWebAccesses, each with the endpoint of its mail server here. */
    JsonArray webAccesses(JsonObject site) {
        JsonArray answer = new JsonArray();
        for (JsonElement access : site.getAsJsonArray("davidWebAccesses")) {
            JsonObject copy = access.getAsJsonObject().deepCopy();
            copy.addProperty("endpoint", address + "/david/" + copy.get("davidSiteId").getAsString() + "/");
            answer.add(copy);
        }
        return answer;
    }

    /** A mail of a mail server with what the app changed, or null. */
    JsonObject mail(String davidSiteId, String mailId) {
        for (JsonElement server : data.has("mailServers") ? data.getAsJsonArray("mailServers") : new JsonArray()) {
            if (!server.getAsJsonObject().get("davidSiteId").getAsString().equals(davidSiteId)) {
                continue;
            }
            for (JsonElement mail : server.getAsJsonObject().getAsJsonArray("mails")) {
                if (mail.getAsJsonObject().get("id").getAsString().equals(mailId)) {
                    JsonObject answer = mail.getAsJsonObject().deepCopy();
                    changes.getOrDefault(davidSiteId + "/" + mailId, new JsonObject()).entrySet()
                            .forEach(e -> answer.add(e.getKey(), e.getValue()));
                    return answer;
                }
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getPath().split("/", 4);
            String server = parts.length > 2 ? parts[2] : "";
            String path = parts.length > 3 ? parts[3] : "";
            String method = exchange.getRequestMethod();
            JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            String person = personId.apply(exchange.getRequestHeaders().getFirst("Authorization"));
            if (person == null) {
                StubServer.send(exchange, 401, null);
            } else if (method.equals("POST") && path.equals("v1.0/graph")) {
                Matcher query = EMAIL.matcher(body.get("query").getAsString());
                JsonObject mail = query.find() ? mail(server, query.group(2)) : null;
                if (mail == null || !mail.get("personId").getAsString().equalsIgnoreCase(person)) {
                    StubServer.send(exchange, 404, null);
                    return;
                }
                JsonObject fields = new JsonObject();
                for (String name : query.group(3).split("\\W+")) {
                    if (mail.has(name)) {
                        fields.add(name, mail.get(name));
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("data", new JsonObject());
                answer.getAsJsonObject("data").add(query.group(1) != null ? query.group(1) : "email", fields);
                StubServer.send(exchange, 200, answer);
            } else if (method.equals("PATCH") && path.startsWith("v1.0/me/Mails/")) {
                String id = path.substring("v1.0/me/Mails/".length());
                JsonObject mail = mail(server, id);
                if (mail == null || !mail.get("personId").getAsString().equalsIgnoreCase(person)) {
                    StubServer.send(exchange, 404, null);
                    return;
                }
                JsonObject changed = changes.computeIfAbsent(server + "/" + id, k -> new JsonObject());
                body.entrySet().forEach(e -> changed.add(e.getKey(), e.getValue()));
                StubServer.send(exchange, 200, null);
            } else {
                StubServer.send(exchange, 404, null);
            }
        } catch (RuntimeException e) {
            StubServer.send(exchange, 500, null);
        }
    }
}
