// Stand-in for the app's REST and gRPC servers (local, computed from a site data file); see the class comment.
package com.Renrivo.stubserver;

import com.Renrivo.android.slitte.BasicRequest;
import com.Renrivo.android.slitte.ChaynsSiteServiceGrpc;
import com.Renrivo.android.slitte.ColorMode;
import com.Renrivo.android.slitte.GetNavigationItemsResponse;
import com.Renrivo.android.slitte.GetPageResponse;
import com.Renrivo.android.slitte.GetPagesResponse;
import com.Renrivo.android.slitte.GetSiteSettingsResponse;
import com.Renrivo.android.slitte.GetUserResponse;
import com.Renrivo.android.slitte.Page;
import com.Renrivo.android.slitte.PageServiceGrpc;
import com.Renrivo.android.slitte.SiteSettings;
import com.Renrivo.android.slitte.SiteSettingsServiceGrpc;
import com.Renrivo.android.slitte.User;
import com.Renrivo.android.slitte.UserServiceGrpc;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.protobuf.Empty;
import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.InsecureServerCredentials;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.Status;
import io.grpc.okhttp.OkHttpServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's servers, which do not exist here: the REST service (svc.example/v0.5/<locationId>/...)
 * and the auth service (auth.service.example/v2/token) on a port, and the gRPC services (rpc.example, service-rpc.example and the user service) on port + 1, without TLS.
 * The app reaches it with -Dslitte.server=host:port (ServerURL). Every answer is computed from a data file that
 * describes sites (settings, navigation items, pages, tapps, suffixes) and users; what the app sends (device token,
 * push settings, myChayns push choices) is kept in memory and read back. Run: StubServer DATA_FILE [PORT].
 */
public final class StubServer implements AutoCloseable {

    private static final Context.Key<String> AUTHORIZATION = Context.key("authorization");
    private static final Metadata.Key<String> AUTHORIZATION_HEADER =
            Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER);

    private final JsonObject data;
    private final HttpServer http;
    private final Server grpc;
    /** files: the private space (/v1/), see PrivateSpace. */
    private final PrivateSpace privateSpace;
    /** the users' mail servers (/david/), see MailServer. */
    private final MailServer mail;
    private static final Gson gson = new Gson();
    /** What the app stored, by device (X-Api-Key) or user (person id), then by path. */
    private final Map<String, JsonElement> stored = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger grpcCalls = new java.util.concurrent.atomic.AtomicInteger();

    private StubServer(JsonObject data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/v0.5/", this::handleRest);
        http.createContext("/v2/", this::handleAuth);
        privateSpace = new PrivateSpace(http, this::personId);
        for (String path : new String[]{"/", "/v0.5/domaininfo", "/v2/invalidtoken"}) {
            http.createContext(path, this::handleServices);
        }
        mail = new MailServer(http, data, this::personId);
        http.start();
        ServerInterceptor auth = new ServerInterceptor() {
            @Override
            public <Q, R> io.grpc.ServerCall.Listener<Q> interceptCall(io.grpc.ServerCall<Q, R> call, Metadata headers,
                                                                      io.grpc.ServerCallHandler<Q, R> next) {
                return Contexts.interceptCall(Context.current().withValue(AUTHORIZATION, headers.get(AUTHORIZATION_HEADER)),
                        call, headers, next);
            }
        };
        try {
            grpc = OkHttpServerBuilder.forPort(new InetSocketAddress("127.0.0.1", http.getAddress().getPort() + 1),
                            InsecureServerCredentials.create())
                    .addService(new SiteSettingsService())
                    .addService(new ChaynsSiteService())
                    .addService(new PageService())
                    .addService(ServerInterceptors.intercept(new UserService(), auth))
                    .build()
                    .start();
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
    }

    /**
     * Starts the stand-in on port (REST) and port + 1 (gRPC); port 0 picks a free pair.
     */
    public static StubServer start(File dataFile, int port) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        if (port != 0) {
            return new StubServer(data, port);
        }
        for (int attempt = 0; ; attempt++) {
            int free;
            try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
                free = socket.getLocalPort();
            }
            try {
                return new StubServer(data, free);
            } catch (IOException e) {
                if (attempt == 10) {
                    throw e;
                }
            }
        }
    }

    /**
     * The value for the app's server setting (ServerURL.SERVER_PROPERTY).
     */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    @Override
    public void close() {
        grpc.shutdownNow();
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 18080);
        System.out.println("-Dslitte.server=" + server.address());
        Thread.currentThread().join();
    }

    // ---- data file ----

    private JsonObject site(String key, String value) {
        for (JsonElement site : data.getAsJsonArray("sites")) {
            JsonElement id = site.getAsJsonObject().get(key);
            if (id != null && id.getAsString().equals(value)) {
                return site.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject siteOrFail(String siteId) {
        JsonObject site = site("siteId", siteId);
        if (site == null) {
            throw Status.NOT_FOUND.withDescription("no site " + siteId).asRuntimeException();
        }
        return site;
    }

    /**
     * The person id in a bearer token (the PersonID claim of its payload), if a user of the data file has it.
     */
    private String personId(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ") || invalidated.contains(authorization.substring(7))) {
            return null;
        }
        String[] parts = authorization.substring(7).split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> claim : claims.entrySet()) {
                if (claim.getKey().equalsIgnoreCase("PersonID")) {
                    String personId = claim.getValue().getAsString();
                    return user(personId) != null ? personId : null;
                }
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    private JsonObject user(String personId) {
        JsonArray users = data.getAsJsonArray("users");
        if (users != null) {
            for (JsonElement user : users) {
                if (user.getAsJsonObject().get("personId").getAsString().equals(personId)) {
                    return user.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * Fills a protobuf builder from JSON whose keys are the fields' names in camel case: objects become messages or
     * string maps, arrays repeated fields, strings of enum fields their constant names.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <B extends MessageLite.Builder> B fill(B builder, JsonObject json) {
        try {
            for (Map.Entry<String, JsonElement> field : json.entrySet()) {
                String name = Character.toUpperCase(field.getKey().charAt(0)) + field.getKey().substring(1);
                JsonElement value = field.getValue();
                if (value.isJsonArray()) {
                    Method add = setter(builder, "add" + name);
                    for (JsonElement element : value.getAsJsonArray()) {
                        add.invoke(builder, convert(element, add.getParameterTypes()[0]));
                    }
                } else if (value.isJsonObject() && hasMethod(builder, "putAll" + name)) {
                    Map<String, String> map = new LinkedHashMap<>();
                    value.getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
                    builder.getClass().getMethod("putAll" + name, Map.class).invoke(builder, map);
                } else {
                    Method set = setter(builder, "set" + name);
                    set.invoke(builder, convert(value, set.getParameterTypes()[0]));
                }
            }
            return builder;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("data file: " + e, e);
        }
    }

    private static boolean hasMethod(Object builder, String name) {
        for (Method m : builder.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The one-argument form that takes the value itself (not a builder, index or bytes). */
    private static Method setter(Object builder, String name) throws NoSuchMethodException {
        for (Method m : builder.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 1
                    && !MessageLite.Builder.class.isAssignableFrom(m.getParameterTypes()[0])
                    && m.getParameterTypes()[0] != com.google.protobuf.ByteString.class
                    && m.getParameterTypes()[0] != Iterable.class) {
                return m;
            }
        }
        throw new NoSuchMethodException(builder.getClass().getName() + "." + name);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(JsonElement value, Class<?> type) throws ReflectiveOperationException {
        if (MessageLite.class.isAssignableFrom(type)) {
            MessageLite.Builder child = (MessageLite.Builder) type.getMethod("newBuilder").invoke(null);
            return fill(child, value.getAsJsonObject()).build();
        }
        JsonPrimitive p = value.getAsJsonPrimitive();
        if (type == String.class) return p.getAsString();
        if (type == int.class) return p.getAsInt();
        if (type == long.class) return p.getAsLong();
        if (type == boolean.class) return p.getAsBoolean();
        if (type == double.class) return p.getAsDouble();
        if (type == float.class) return p.getAsFloat();
        if (type.isEnum()) return Enum.valueOf((Class<Enum>) type, p.getAsString());
        throw new IllegalArgumentException("data file: unsupported field type " + type);
    }

    private <T> void answer(StreamObserver<T> observer, java.util.function.Supplier<T> answer) {
        try {
            observer.onNext(answer.get());
            observer.onCompleted();
        } catch (io.grpc.StatusRuntimeException e) {
            observer.onError(e);
        } finally {
            grpcCalls.incrementAndGet();
        }
    }

    /** How many gRPC calls have been answered (with data or an error) so far. */
    public int grpcCalls() {
        return grpcCalls.get();
    }

    /** The ids of the files that a user has in a folder of the private space. */
    public java.util.List<String> privateSpaceFiles(String personId, String path) {
        return privateSpace.files(personId, path);
    }

    /** A mail of a mail server of the data file, with what the app changed (e.g. isRead), or null. */
    public JsonObject mail(String davidSiteId, String mailId) {
        return mail.mail(davidSiteId, mailId);
    }

    // ---- gRPC ----

    private final class SiteSettingsService extends SiteSettingsServiceGrpc.SiteSettingsServiceImplBase {
        @Override
        public void getSettings(BasicRequest request, StreamObserver<GetSiteSettingsResponse> observer) {
            answer(observer, () -> GetSiteSettingsResponse.newBuilder()
                    .setData(fill(SiteSettings.newBuilder(), siteOrFail(request.getSiteId()).getAsJsonObject("settings")))
                    .build());
        }
    }

    private final class ChaynsSiteService extends ChaynsSiteServiceGrpc.ChaynsSiteServiceImplBase {
        @Override
        public void getNavigationItems(BasicRequest request, StreamObserver<GetNavigationItemsResponse> observer) {
            answer(observer, () -> {
                JsonObject site = siteOrFail(request.getSiteId());
                JsonObject items = new JsonObject();
                items.add("data", site.get("navigationItems"));
                if (site.has("defaultPageQueryParameters")) {
                    items.add("defaultPageQueryParameters", site.get("defaultPageQueryParameters"));
                }
                if (site.has("davidWebAccesses")) {
                    items.add("davidWebAccesses", mail.webAccesses(site));
                }
                return fill(GetNavigationItemsResponse.newBuilder(), items).build();
            });
        }
    }

    private final class PageService extends PageServiceGrpc.PageServiceImplBase {
        @Override
        public void getPages(BasicRequest request, StreamObserver<GetPagesResponse> observer) {
            answer(observer, () -> {
                JsonObject pages = new JsonObject();
                pages.add("data", siteOrFail(request.getSiteId()).get("pages"));
                return fill(GetPagesResponse.newBuilder(), pages).build();
            });
        }

        @Override
        public void getPage(BasicRequest request, StreamObserver<GetPageResponse> observer) {
            answer(observer, () -> {
                for (JsonElement page : siteOrFail(request.getSiteId()).getAsJsonArray("pages")) {
                    if (page.getAsJsonObject().get("id").getAsInt() == request.getId()) {
                        return GetPageResponse.newBuilder().setData(fill(Page.newBuilder(), page.getAsJsonObject())).build();
                    }
                }
                throw Status.NOT_FOUND.withDescription("no page " + request.getId()).asRuntimeException();
            });
        }
    }

    private final class UserService extends UserServiceGrpc.UserServiceImplBase {
        @Override
        public void getUser(Empty request, StreamObserver<GetUserResponse> observer) {
            answer(observer, () -> {
                String personId = personId(AUTHORIZATION.get());
                if (personId == null) {
                    throw Status.UNAUTHENTICATED.asRuntimeException();
                }
                return GetUserResponse.newBuilder().setData(fill(User.newBuilder(), user(personId))).build();
            });
        }
    }

    // ---- auth: /v2/token, /v2/token/renew ----

    /**
     * What the login page hands the app for a user of the data file: a long token (type 4) that the auth service
     * below exchanges for short tokens.
     */
    public String loginToken(String personId) {
        if (user(personId) == null) {
            throw new IllegalArgumentException("no user " + personId);
        }
        return token(personId, 4, java.time.Instant.now().plus(java.time.Duration.ofDays(30)));
    }

    /** An unsigned token in the form the app reads: header, claims (type, PersonID, exp), signature. */
    public static String token(String personId, int type, java.time.Instant expires) {
        JsonObject claims = new JsonObject();
        claims.addProperty("type", type);
        claims.addProperty("PersonID", personId);
        claims.addProperty("exp", expires.truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        return base64.encodeToString("{}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }

    /** Whether the bearer token's exp claim has passed. */
    private static boolean expired(HttpExchange exchange) {
        String[] parts = exchange.getRequestHeaders().getFirst("Authorization").substring(7).split("\\.");
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8))
                .getAsJsonObject();
        return claims.has("exp") && java.time.Instant.parse(claims.get("exp").getAsString()).isBefore(java.time.Instant.now());
    }

    /**
     * A long token of a known user (Bearer) gets a short user token (type 1, an hour) from POST token and a new
     * long token from GET token/renew; GET token/validate accepts a token that has not expired; anything else is
     * refused (401).
     */
    private void handleAuth(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String person = personId(exchange.getRequestHeaders().getFirst("Authorization"));
        String path = exchange.getRequestURI().getPath().replaceAll("/$", "");
        boolean post = exchange.getRequestMethod().equals("POST");
        JsonObject answer = new JsonObject();
        if (person != null && post && path.equals("/v2/token")) {
            answer.addProperty("token", token(person, 1, java.time.Instant.now().plus(java.time.Duration.ofHours(1))));
        } else if (person != null && !post && path.equals("/v2/token/renew")) {
            answer.addProperty("token", loginToken(person));
        } else if (person != null && !post && path.equals("/v2/token/validate") && !expired(exchange)) {
            answer.addProperty("personId", person);
        } else {
            send(exchange, 401, null);
            return;
        }
        send(exchange, 200, answer);
    }

    // ---- REST: /v0.5/<locationId>/<path> ----

    private void handleRest(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getPath().split("/", 4);
            JsonObject site = parts.length > 2 ? site("locationId", parts[2]) : null;
            String path = parts.length > 3 ? parts[3].replaceAll("/$", "") : "";
            boolean post = exchange.getRequestMethod().equals("POST");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (site == null) {
                send(exchange, 404, null);
                return;
            }
            String device = site.get("locationId").getAsString() + "/" + exchange.getRequestHeaders().getFirst("X-Api-Key");
            String person = personId(exchange.getRequestHeaders().getFirst("Authorization"));
            switch (path) {
                case "Tapps": {
                    JsonObject answer = ok(site.get("tapps"));
                    answer.add("timestamp", site.has("tappsTimestamp") ? site.get("tappsTimestamp") : new JsonPrimitive(0));
                    send(exchange, 200, answer);
                    return;
                }
                case "Tapps/Suffixes":
                    send(exchange, 200, ok(site.has("suffixes") ? site.get("suffixes") : new JsonArray()));
                    return;
                case "TappPreload": {
                    // the ids of the site's tapps
                    JsonArray ids = new JsonArray();
                    site.getAsJsonArray("tapps").forEach(tapp -> ids.add(tapp.getAsJsonObject().get("id")));
                    send(exchange, 200, ids);
                    return;
                }
                case "Resources":
                    send(exchange, 200, ok(site.has("resources") ? site.get("resources") : new JsonArray()));
                    return;
                case "DeviceSettings":
                    if (post) {
                        // registers the device token
                        storeOrRead(exchange, true, device + "/token", null, body);
                    } else {
                        // the site's settings for devices, with the push settings this device stored
                        JsonObject settings = site.has("deviceSettings") ? site.getAsJsonObject("deviceSettings").deepCopy()
                                : new JsonObject();
                        if (stored.containsKey(device + "/push")) {
                            settings.add("pushSettings", stored.get(device + "/push"));
                        }
                        send(exchange, 200, ok(settings));
                    }
                    return;
                case "DeviceSettings/PushSettings":
                    storeOrRead(exchange, post, device + "/push", device + "/push", body);
                    return;
                case "User/PushSettings":
                case "mychayns/push":
                    if (person == null) {
                        send(exchange, 401, null);
                    } else if (!post && path.equals("mychayns/push")) {
                        send(exchange, 200, ok(withSiteData(stored.getOrDefault(person + "/" + path, new JsonArray()))));
                    } else {
                        storeOrRead(exchange, post, person + "/" + path, person + "/" + path, body);
                    }
                    return;
                default:
                    if (path.startsWith("Tapp/") && !post) {
                        JsonObject tapp = findTapp(site.getAsJsonArray("tapps"), Integer.parseInt(path.substring(5)));
                        if (tapp != null) {
                            JsonArray list = new JsonArray();
                            list.add(tapp);
                            send(exchange, 200, ok(list));
                            return;
                        }
                    }
                    send(exchange, 404, null);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, null);
        }
    }

    // ---- other services on the paths of their production addresses ----

    /** The log records the app sent, oldest first. */
    private final java.util.List<JsonObject> logs = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Tokens the app had invalidated: refused from then on. */
    private final java.util.Set<String> invalidated = ConcurrentHashMap.newKeySet();

    public java.util.List<JsonObject> logs() {
        return new java.util.ArrayList<>(logs);
    }

    public java.util.Set<String> invalidatedTokens() {
        return new java.util.HashSet<>(invalidated);
    }

    /** The code tracking records the app posted, oldest first. */
    private final java.util.List<JsonObject> trackedCodes = new java.util.concurrent.CopyOnWriteArrayList<>();

    public java.util.List<JsonObject> trackedCodes() {
        return new java.util.ArrayList<>(trackedCodes);
    }

    /**
     * POST / takes log records (a JSON array, gzip when so marked); GET or HEAD API/v3.1/dialog/js/dialog.js
     * serves the data file's dialogScript, its checksum as ETag; GET Info/1 answers the green pass of the
     * token's user (user data and level as its Should... parameters ask; none: empty); v0.5/domaininfo?domain=URL
     * the site whose domain is the URL's host and the tapp at that URL (none: 204); POST v2/invalidtoken
     * {"token"} invalidates a user's token; GET /CODE a code of a site's codes with the site's id; GET
     * springboard/api/Items/RawSites the sites marked autoLogin ([{"NameId": siteId}], its checksum as ETag, 304 when
     * it matches If-None-Match); HEAD /SITEID/... the site's colour (without '#') and colour mode (number) as the
     * color and color-mode headers; GET u/PERSONID a user's picture (a plain PNG); POST
     * ChaynsCodeAdministration/v1.0/tracking keeps a user's code tracking record; GET
     * TextStringService/v1.0/LangStrings/LIB?language=LANG the data file's textLibs.LIB.LANG (its checksum as ETag, 304
     * when it matches If-None-Match; none: 400).
     */
    private void handleServices(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        System.out.println("stand-in: " + method + " " + exchange.getRequestURI());
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes();
            }
            Map<String, String> query = new LinkedHashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String person = personId(exchange.getRequestHeaders().getFirst("Authorization"));
            JsonObject answer = new JsonObject();
            if (method.equals("POST") && path.equals("/")) {
                JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray()
                        .forEach(record -> logs.add(record.getAsJsonObject()));
                send(exchange, 200, null);
            } else if (path.equals("/API/v3.1/dialog/js/dialog.js") && data.has("dialogScript")) {
                byte[] script = data.get("dialogScript").getAsString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("ETag", etag(script));
                exchange.getResponseHeaders().set("Content-Type", "application/javascript");
                exchange.sendResponseHeaders(200, method.equals("HEAD") ? -1 : script.length);
                if (!method.equals("HEAD")) {
                    exchange.getResponseBody().write(script);
                }
                exchange.close();
            } else if (method.equals("GET") && path.equals("/Info/1")) {
                JsonObject pass = null;
                for (JsonElement p : data.has("greenPasses") ? data.getAsJsonArray("greenPasses") : new JsonArray()) {
                    if (p.getAsJsonObject().getAsJsonObject("user").get("personId").getAsString().equals(person)) {
                        pass = p.getAsJsonObject();
                    }
                }
                if (pass != null && "true".equalsIgnoreCase(query.get("ShouldGetUserData"))) {
                    answer.add("user", pass.get("user"));
                }
                if (pass != null && "true".equalsIgnoreCase(query.get("ShouldGetLevel"))) {
                    answer.add("currentLevel", new JsonObject());
                    answer.getAsJsonObject("currentLevel").add("value", pass.get("level"));
                }
                send(exchange, person == null ? 401 : 200, pass == null ? null : answer);
            } else if (method.equals("GET") && path.equals("/v0.5/domaininfo")) {
                java.net.URI link = java.net.URI.create(query.get("domain").contains("://") ? query.get("domain") : "https://" + query.get("domain"));
                for (JsonElement site : data.getAsJsonArray("sites")) {
                    JsonObject settings = site.getAsJsonObject().getAsJsonObject("settings");
                    if (settings.has("domain") && settings.get("domain").getAsString().equalsIgnoreCase(link.getHost())) {
                        answer.add("siteId", site.getAsJsonObject().get("siteId"));
                        java.util.Deque<JsonElement> tapps = new java.util.ArrayDeque<>();
                        site.getAsJsonObject().getAsJsonArray("tapps").forEach(tapps::add);
                        while (!tapps.isEmpty()) {
                            JsonObject tapp = tapps.pop().getAsJsonObject();
                            if (tapp.has("url") && tapp.get("url").getAsString().equals(link.toString().split("\\?")[0])) {
                                answer.add("tappId", tapp.get("id"));
                            }
                            if (tapp.has("tapps")) {
                                tapp.getAsJsonArray("tapps").forEach(tapps::add);
                            }
                        }
                    }
                }
                send(exchange, answer.has("siteId") ? 200 : 204, answer.has("siteId") ? answer : null);
            } else if (method.equals("POST") && path.equals("/v2/invalidtoken")) {
                String token = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("token").getAsString();
                boolean known = personId("Bearer " + token) != null;
                if (known) {
                    invalidated.add(token);
                }
                send(exchange, known ? 200 : 401, null);
            } else if (method.equals("GET") && path.equals("/springboard/api/Items/RawSites")) {
                JsonArray sites = new JsonArray();
                for (JsonElement site : data.getAsJsonArray("sites")) {
                    if (site.getAsJsonObject().has("autoLogin") && site.getAsJsonObject().get("autoLogin").getAsBoolean()) {
                        JsonObject entry = new JsonObject();
                        entry.add("NameId", site.getAsJsonObject().get("siteId"));
                        sites.add(entry);
                    }
                }
                sendTagged(exchange, sites);
            } else if (method.equals("HEAD") && path.length() > 1) {
                JsonObject site = site("siteId", path.split("/")[1]);
                if (site == null) {
                    send(exchange, 404, null);
                    return;
                }
                JsonObject settings = site.getAsJsonObject("settings");
                JsonObject design = settings != null && settings.has("design") ? settings.getAsJsonObject("design") : new JsonObject();
                if (design.has("color")) {
                    exchange.getResponseHeaders().set("color", design.get("color").getAsString().replace("#", ""));
                }
                if (design.has("colorMode")) {
                    exchange.getResponseHeaders().set("color-mode",
                            String.valueOf(ColorMode.valueOf(design.get("colorMode").getAsString()).getNumber()));
                }
                send(exchange, 200, null);
            } else if (method.equals("GET") && path.startsWith("/u/")) {
                if (user(path.substring(3)) == null) {
                    send(exchange, 404, null);
                    return;
                }
                java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(100, 100, java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D graphics = picture.createGraphics();
                graphics.setColor(new java.awt.Color(0x5E88B8));
                graphics.fillRect(0, 0, 100, 100);
                graphics.dispose();
                java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
                javax.imageio.ImageIO.write(picture, "png", png);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
                exchange.close();
            } else if (method.equals("POST") && path.equals("/ChaynsCodeAdministration/v1.0/tracking")) {
                if (person != null) {
                    JsonObject record = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    record.addProperty("personId", person);
                    trackedCodes.add(record);
                }
                send(exchange, person == null ? 401 : 200, null);
            } else if (method.equals("GET") && path.startsWith("/TextStringService/v1.0/LangStrings/")) {
                JsonObject libs = data.has("textLibs") ? data.getAsJsonObject("textLibs") : new JsonObject();
                JsonObject lib = libs.getAsJsonObject(path.substring(path.lastIndexOf('/') + 1));
                JsonElement texts = lib == null ? null : lib.get(query.get("language"));
                if (texts == null) {
                    send(exchange, 400, null);
                    return;
                }
                sendTagged(exchange, texts);
            } else if (method.equals("GET") && path.matches("/[^/]+")) {
                for (JsonElement site : data.getAsJsonArray("sites")) {
                    for (JsonElement code : site.getAsJsonObject().has("codes") ? site.getAsJsonObject().getAsJsonArray("codes") : new JsonArray()) {
                        if (code.getAsJsonObject().get("code").getAsString().equals(path.substring(1))) {
                            answer = code.getAsJsonObject().deepCopy();
                            answer.add("siteId", site.getAsJsonObject().get("siteId"));
                        }
                    }
                }
                send(exchange, answer.has("code") ? 200 : 404, answer.has("code") ? answer : null);
            } else {
                send(exchange, 404, null);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, null);
        }
    }

    /** The myChayns push list with each entry's site data (name, locationId, colour, colour mode, icon) filled in. */
    private JsonElement withSiteData(JsonElement list) {
        if (!list.isJsonArray()) {
            return list;
        }
        JsonArray answer = new JsonArray();
        for (JsonElement element : list.getAsJsonArray()) {
            JsonObject entry = element.getAsJsonObject().deepCopy();
            JsonObject site = entry.has("siteId") ? site("siteId", entry.get("siteId").getAsString()) : null;
            if (site != null) {
                JsonObject settings = site.has("settings") ? site.getAsJsonObject("settings") : new JsonObject();
                JsonObject design = settings.has("design") ? settings.getAsJsonObject("design") : new JsonObject();
                entry.add("locationId", site.get("locationId"));
                if (settings.has("name")) {
                    entry.add("name", settings.get("name"));
                }
                if (design.has("color")) {
                    entry.add("color", design.get("color"));
                }
                if (design.has("colorMode")) {
                    entry.addProperty("colorMode", ColorMode.valueOf(design.get("colorMode").getAsString()).getNumber());
                }
                if (design.has("logoImage")) {
                    entry.add("iconUrl", design.getAsJsonObject("logoImage").get("url"));
                }
            }
            answer.add(entry);
        }
        return answer;
    }

    /** POST keeps the body under storeKey, GET answers what is kept under readKey. */
    private void storeOrRead(HttpExchange exchange, boolean post, String storeKey, String readKey, String body)
            throws IOException {
        if (post) {
            stored.put(storeKey, JsonParser.parseString(body.isEmpty() ? "null" : body));
            send(exchange, 200, null);
        } else {
            send(exchange, 200, ok(stored.getOrDefault(readKey, new JsonArray())));
        }
    }

    private static JsonObject findTapp(JsonArray tapps, int id) {
        if (tapps == null) {
            return null;
        }
        for (JsonElement element : tapps) {
            JsonObject tapp = element.getAsJsonObject();
            if (tapp.has("id") && tapp.get("id").getAsInt() == id) {
                return tapp;
            }
            JsonObject child = findTapp(tapp.getAsJsonArray("tapps"), id);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", data == null ? new JsonArray() : data);
        return answer;
    }

    /** The bytes' checksum as an ETag value. */
    private static String etag(byte[] bytes) {
        java.util.zip.CRC32 checksum = new java.util.zip.CRC32();
        checksum.update(bytes);
        return "\"" + Long.toHexString(checksum.getValue()) + "\"";
    }

    /** Answers with the JSON and its checksum as ETag, or 304 when the request's If-None-Match is that tag. */
    private static void sendTagged(HttpExchange exchange, JsonElement answer) throws IOException {
        String etag = etag(answer.toString().getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("ETag", etag);
        boolean unchanged = etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"));
        send(exchange, unchanged ? 304 : 200, unchanged ? null : answer);
    }

    /** Answers with the status and the JSON object (none for null), then closes the exchange. */
    static void send(HttpExchange exchange, int status, JsonElement answer) throws IOException {
        byte[] bytes = answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
