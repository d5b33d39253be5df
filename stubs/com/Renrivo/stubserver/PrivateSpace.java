// Stand-in for the private space's service (keys, file infos, signed chunk URLs); part of StubServer, see below.
package com.Renrivo.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iwebpp.crypto.TweetNaclFast;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The private space under /v1/ (PrivateChaynsSpaceHelper's ChaynsSpaceRequest): every space (a user, or a site, group
 * or thread named in the query) gets a TweetNaCl key pair the first time it is asked for; uploads are announced with
 * their metadata and the file key sealed for each user, their encrypted chunks kept under the signed URL handed out;
 * a download gets the file's info (with the requesting user's sealed key) and the chunks back. Only users of the
 * data file (by their bearer token) are served. Everything is kept in memory.
 */
final class PrivateSpace {

    /** The app uploads files in chunks of 10 MiB. */
    private static final long CHUNK = 10485760;

    private final Function<String, String> personId;
    private final String address;
    private final Map<String, TweetNaclFast.Box.KeyPair> keys = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> files = new ConcurrentHashMap<>();
    private final Map<String, byte[]> chunks = new ConcurrentHashMap<>();

    PrivateSpace(HttpServer http, Function<String, String> personId) {
        this.personId = personId;
        this.address = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/v1/", this::handle);
    }

    /** The ids of the files, uploaded whole, that the user has under the folder path (e.g. "Scans"). */
    List<String> files(String personId, String path) {
        return files.entrySet().stream().filter(f -> user(f.getValue(), personId) != null
                        && String.join("/", pathOf(user(f.getValue(), personId))).equals(path)
                        && chunks.keySet().stream().filter(c -> c.startsWith(f.getKey() + "/")).count()
                        == (f.getValue().get("size").getAsLong() + CHUNK - 1) / CHUNK)
                .map(Map.Entry::getKey).collect(Collectors.toList());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
            if (path.startsWith("/v1/blob/")) {
                // a signed URL: no token, the file id and chunk number name it
                String chunk = path.substring(9) + "/" + query;
                if (exchange.getRequestMethod().equals("PUT") && files.containsKey(path.substring(9))) {
                    chunks.put(chunk, exchange.getRequestBody().readAllBytes());
                    send(exchange, 200, new byte[0]);
                } else {
                    send(exchange, chunks.containsKey(chunk) ? 200 : 404, chunks.getOrDefault(chunk, new byte[0]));
                }
                return;
            }
            String person = personId.apply(exchange.getRequestHeaders().getFirst("Authorization"));
            if (person == null) {
                send(exchange, 401, new byte[0]);
                return;
            }
            if (path.equals("/v1/key/public") || path.equals("/v1/key/private")) {
                TweetNaclFast.Box.KeyPair pair = keys.computeIfAbsent(query.isEmpty() ? person : query,
                        k -> TweetNaclFast.Box.keyPair());
                boolean isPublic = path.endsWith("public");
                JsonObject answer = new JsonObject();
                answer.addProperty(isPublic ? "publicKey" : "privateKey",
                        Base64.getEncoder().encodeToString(isPublic ? pair.getPublicKey() : pair.getSecretKey()));
                json(exchange, answer);
            } else if (path.equals("/v1/file") && exchange.getRequestMethod().equals("POST")) {
                JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                String fileId = UUID.randomUUID().toString();
                files.put(fileId, request);
                JsonObject answer = new JsonObject();
                answer.addProperty("uploadUrl", address + "/v1/blob/" + fileId);
                answer.addProperty("fileId", fileId);
                json(exchange, answer);
            } else if (path.startsWith("/v1/file/") && files.containsKey(path.substring(9))
                    && user(files.get(path.substring(9)), person) != null) {
                String fileId = path.substring(9);
                JsonObject file = files.get(fileId);
                JsonObject answer = new JsonObject();
                answer.addProperty("downloadUrl", address + "/v1/blob/" + fileId);
                answer.add("encryptedSymmetricKey", user(file, person).get("encryptedSymmetricKey"));
                answer.add("metadata", file.get("metadata"));
                answer.add("encryptionVersion", file.get("encryptionVersion"));
                answer.add("size", file.get("size"));
                json(exchange, answer);
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, new byte[0]);
        }
    }

    /** The file's entry (user, sealed key, path) for the person, or null. */
    private static JsonObject user(JsonObject file, String personId) {
        for (JsonElement user : file.getAsJsonArray("users")) {
            if (user.getAsJsonObject().getAsJsonObject("user").get("personId").getAsString().equals(personId)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<String> pathOf(JsonObject user) {
        return user.has("path") && user.get("path").isJsonArray()
                ? user.getAsJsonArray("path").asList().stream().map(JsonElement::getAsString).collect(Collectors.toList())
                : List.of();
    }

    private static void json(HttpExchange exchange, JsonObject answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
