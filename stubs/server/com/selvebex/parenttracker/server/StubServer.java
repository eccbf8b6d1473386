/*
 * Stand-in for the school's servers, which cannot be reached here: its REST backend (JDK
 * HttpServer, JSON) and its socket.io bus tracker (netty-socketio, which speaks the protocol of
 * the app's socket.io-client), both on 127.0.0.1, each on its own port. State is in memory,
 * loaded at start from a data file (stubs/server/data.json), never written back; answers are
 * computed from it and the request, and requests that change something change it.
 *
 * Users of stubs/server/data.json:
 *   parent1 / secret: type "1" (parent), user _id "u-parent-1", parent _id "p-1", children
 *     "s-1" Sara Haddad (GeneralPoint "gp-1": pickup "sp-1" active 2026-2027, drop "sp-2") and
 *     "s-2" Omar Haddad (GeneralPoint "gp-2": pickup "sp-3", drop "sp-4" active 2026-2027).
 *   bus1 / secret: type "3" (bus), user _id "u-bus-1"; may report the location of any bus.
 * Active trips: pickup on bus "7" (sp-1, sp-3), drop on bus "8" (sp-2, sp-4).
 *
 * Run: java ... com.selvebex.parenttracker.server.StubServer [apiPort [trackerPort [dataFile]]]
 * (defaults 8080, 8081, stubs/server/data.json); it prints both URLs and runs until killed.
 * Tracker: clients emit "join-room" with a room name; a bus report is sent as "bus-location"
 * {latitude, longitude, busNumber} to room "bus-<busId>".
 */
package com.selvebex.parenttracker.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

public final class StubServer {

    private static final String HOST = "127.0.0.1";
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** A refused request, answered as status "fail" with this message. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    private final JsonObject data;
    private final Map<String, String> tokens = new HashMap<>();
    private final List<JsonObject> devices = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final SocketIOServer tracker;
    private final int trackerPort;
    private int lastId;

    private StubServer(int apiPort, int trackerPort, Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), apiPort), 0);
        http.createContext("/", this::serve);
        if (trackerPort == 0) // netty-socketio cannot tell the port it took: find a free one first
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
                trackerPort = socket.getLocalPort();
            }
        this.trackerPort = trackerPort;
        Configuration config = new Configuration();
        config.setHostname(HOST);
        config.setPort(trackerPort);
        config.getSocketConfig().setReuseAddress(true);
        tracker = new SocketIOServer(config);
        tracker.addEventListener("join-room", String.class, (client, room, ack) -> client.joinRoom(room));
    }

    /** Starts both servers; a port of 0 picks a free one. */
    public static StubServer start(int apiPort, int trackerPort, Path dataFile) throws IOException {
        StubServer server = new StubServer(apiPort, trackerPort, dataFile);
        server.tracker.start();
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 8081,
                Paths.get(args.length > 2 ? args[2] : "stubs/server/data.json"));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("API: " + server.apiUrl());
        System.out.println("Tracker: " + server.trackerUrl());
    }

    /** The REST base URL, "http://127.0.0.1:&lt;port&gt;". */
    public String apiUrl() {
        return "http://" + HOST + ":" + http.getAddress().getPort();
    }

    /** The socket.io tracker URL, "http://127.0.0.1:&lt;port&gt;". */
    public String trackerUrl() {
        return "http://" + HOST + ":" + trackerPort;
    }

    public void stop() {
        http.stop(0);
        tracker.stop();
    }

    /** Copies of the device registrations received, as sent (the last one per deviceId). */
    public synchronized List<JsonObject> devices() {
        List<JsonObject> copy = new ArrayList<>();
        devices.forEach(d -> copy.add(d.deepCopy()));
        return copy;
    }

    /** A copy of the student's current GeneralPoint, or null for an unknown student. */
    public synchronized JsonObject point(String studentId) {
        JsonObject student = find(array("students"), "_id", studentId);
        return student == null ? null : student.getAsJsonObject("point").deepCopy();
    }

    /** The user's current password, or null for an unknown user name. */
    public synchronized String password(String username) {
        JsonObject user = find(array("users"), "username", username);
        return user == null ? null : str(user, "password");
    }

    /** The number of tracker clients in room "bus-&lt;busId&gt;". */
    public int listeners(String busId) {
        return tracker.getRoomOperations("bus-" + busId).getClients().size();
    }

    /** Sends "bus-location" {latitude, longitude, busNumber} to room "bus-&lt;busId&gt;". */
    public void sendBusLocation(String busId, double latitude, double longitude, String busNumber) {
        tracker.getRoomOperations("bus-" + busId).sendEvent("bus-location",
                Map.of("latitude", latitude, "longitude", longitude, "busNumber", busNumber));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = handle(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Authorization"), raw)
                    .toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
        }
    }

    /** Answers one request: auth is the Authorization header or null, raw the body. */
    private synchronized JsonObject handle(String method, String path, String query, String auth, String raw) {
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        StringBuilder route = new StringBuilder(method + " ");
        for (int i = 0; i < p.length; i++)
            route.append(i > 0 ? "/" : "").append(i % 2 == 1 ? "*" : p[i]);
        try {
            JsonObject body = raw.isBlank() ? new JsonObject() : JsonParser.parseString(raw).getAsJsonObject();
            String userId = null;
            for (String pair : query == null ? new String[0] : query.split("&"))
                if (pair.startsWith("userId="))
                    userId = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
            if (route.toString().equals("POST login"))
                return login(body);
            JsonObject user = find(array("users"), "_id", auth == null ? null : tokens.get(auth.trim()));
            if (user == null)
                throw new Fail("Invalid or missing token");
            switch (route.toString()) {
                case "POST change-password": return changePassword(user, body);
                case "POST devices": return registerDevice(user, body);
                case "GET parents/*/children": return withArray("students", children(user, p[1], userId));
                case "GET parents/*/active-trips": return activeTrips(user, p[1], userId);
                case "GET students/*/schedule": return schedule(user, p[1], false);
                case "GET students/*/notes": return schedule(user, p[1], true);
                case "POST students/*/points": return addPoint(user, p[1], body);
                case "POST points/*/sub-points/*/active-for": return activeFor(user, p[1], p[3], body);
                case "POST buses/*/location": return busLocation(user, p[1], body);
                default: throw new Fail("Unknown route " + method + " " + path);
            }
        } catch (Fail f) {
            return answer("fail", f.getMessage());
        } catch (RuntimeException e) {
            return answer("fail", "Bad request: " + e);
        }
    }

    private JsonObject login(JsonObject body) {
        JsonObject user = find(array("users"), "username", str(body, "username"));
        if (user == null || !str(user, "password").equals(str(body, "password")))
            throw new Fail("Wrong user name or password");
        if (body.has("pushToken"))
            user.add("pushToken", body.get("pushToken"));
        String token = new BigInteger(160, random).toString(32);
        tokens.put(token, str(user, "_id"));
        JsonObject out = answer("success", "Logged in");
        out.addProperty("token", token);
        JsonObject u = new JsonObject();
        u.add("_id", user.get("_id"));
        u.add("type", user.get("type"));
        out.add("user", u);
        JsonArray students = new JsonArray();
        if (user.has("parent_id")) {
            JsonObject parent = new JsonObject();
            parent.add("_id", user.get("parent_id"));
            out.add("parent", parent);
            students = children(user, str(user, "parent_id"), null);
        }
        out.add("students", students);
        return out;
    }

    private JsonObject changePassword(JsonObject user, JsonObject body) {
        checkUserId(user, str(body, "userId"));
        if (!str(user, "password").equals(str(body, "oldPassword")))
            throw new Fail("The old password is wrong");
        String newPassword = str(body, "newPassword");
        if (newPassword == null || newPassword.isEmpty())
            throw new Fail("The new password is empty");
        if (!newPassword.equals(str(body, "confirmPassword")))
            throw new Fail("The new password and its confirmation do not match");
        user.addProperty("password", newPassword);
        return answer("success", "Password changed");
    }

    /** Keeps the registration as sent; a second one of the same deviceId replaces the first. */
    private JsonObject registerDevice(JsonObject user, JsonObject body) {
        checkUserId(user, str(body, "userId"));
        devices.removeIf(d -> Objects.equals(d.get("deviceId"), body.get("deviceId")));
        devices.add(body.deepCopy());
        return answer("success", "Device registered");
    }

    /** Copies of the parent's students, with point and trips. */
    private JsonArray children(JsonObject user, String parentId, String userId) {
        if (!parentId.equals(str(user, "parent_id")))
            throw new Fail("Unknown parent " + parentId + " for this user");
        checkUserId(user, userId);
        JsonArray out = new JsonArray();
        for (JsonElement id : data.getAsJsonObject("parents").getAsJsonArray(parentId))
            out.add(find(array("students"), "_id", id.getAsString()).deepCopy());
        return out;
    }

    /** The active trips that stop at a sub point of the parent's students. */
    private JsonObject activeTrips(JsonObject user, String parentId, String userId) {
        Set<JsonElement> ids = new HashSet<>();
        for (JsonElement s : children(user, parentId, userId))
            for (JsonElement sp : subPoints(s.getAsJsonObject()))
                ids.add(sp.getAsJsonObject().get("_id"));
        JsonArray trips = new JsonArray();
        for (JsonElement t : array("activeTrips"))
            for (JsonElement id : t.getAsJsonObject().getAsJsonArray("subPoint_ids"))
                if (ids.contains(id) && !trips.contains(t))
                    trips.add(t.deepCopy());
        return withArray("trips", trips);
    }

    /** The student's schedule entries; notesOnly keeps those with lectures. */
    private JsonObject schedule(JsonObject user, String studentId, boolean notesOnly) {
        ownedStudent(user, studentId);
        JsonArray record = new JsonArray();
        JsonArray entries = data.getAsJsonObject("schedules").getAsJsonArray(studentId);
        for (JsonElement e : entries == null ? new JsonArray() : entries) {
            JsonArray lectures = e.getAsJsonObject().getAsJsonArray("lectures");
            if (!notesOnly || (lectures != null && lectures.size() > 0))
                record.add(e.deepCopy());
        }
        return withArray("record", record);
    }

    /** Type "3" adds a pickup and a drop; isAdd makes the new ones primary of their kind. */
    private JsonObject addPoint(JsonObject user, String studentId, JsonObject body) {
        JsonObject student = ownedStudent(user, studentId);
        String title = str(body, "title"), type = str(body, "type");
        if (title == null || title.trim().isEmpty())
            throw new Fail("The point needs a title");
        if (!Arrays.asList("1", "2", "3").contains(type))
            throw new Fail("Unknown point type " + type);
        boolean primary = body.has("isAdd") && body.get("isAdd").getAsBoolean();
        JsonArray points = subPoints(student);
        for (String kind : type.equals("3") ? new String[]{"2", "1"} : new String[]{type}) {
            for (JsonElement sp : points)
                if (primary && kind.equals(str(sp.getAsJsonObject(), "type")))
                    sp.getAsJsonObject().addProperty("isPrimary", false);
            JsonObject sub = new JsonObject();
            sub.addProperty("_id", newSubPointId());
            sub.addProperty("title", title);
            sub.addProperty("type", kind);
            sub.addProperty("latitude", str(body, "latitude"));
            sub.addProperty("longitude", str(body, "longitude"));
            sub.addProperty("isPrimary", primary);
            JsonObject trip = find(student.getAsJsonArray("trips"), "type", kind);
            if (trip != null)
                sub.add("trip_id", trip.get("trip_id"));
            points.add(sub);
        }
        return pointAnswer(student);
    }

    /** isActive true removes the sub point's period; false sets it from start, end in ms. */
    private JsonObject activeFor(JsonObject user, String pointId, String subPointId, JsonObject body) {
        JsonObject student = null;
        for (JsonElement s : array("students"))
            if (pointId.equals(str(s.getAsJsonObject().getAsJsonObject("point"), "id")))
                student = ownedStudent(user, str(s.getAsJsonObject(), "_id"));
        if (student == null)
            throw new Fail("Unknown point " + pointId);
        JsonObject sub = find(subPoints(student), "_id", subPointId);
        if (sub == null)
            throw new Fail("Unknown sub point " + subPointId);
        if (body.has("isActive") && body.get("isActive").getAsBoolean()) {
            sub.remove("activeFor");
            return pointAnswer(student);
        }
        JsonObject period = new JsonObject();
        for (String key : new String[]{"start", "end"})
            period.addProperty(key, ISO.format(Instant.ofEpochMilli(new BigDecimal(str(body, key).trim()).longValue())));
        if (str(period, "end").compareTo(str(period, "start")) < 0)
            throw new Fail("The period ends before it starts");
        sub.add("activeFor", period);
        return pointAnswer(student);
    }

    private JsonObject busLocation(JsonObject user, String busId, JsonObject body) {
        if (!"3".equals(str(user, "type")))
            throw new Fail("Only a bus may report a bus location");
        String busNumber = Objects.requireNonNullElse(str(body, "busNumber"), busId);
        sendBusLocation(busId, body.get("latitude").getAsDouble(), body.get("longitude").getAsDouble(), busNumber);
        return answer("success", "Location sent");
    }

    // Helpers.

    private static void checkUserId(JsonObject user, String userId) {
        if (userId != null && !userId.equals(str(user, "_id")))
            throw new Fail("The user id does not match the token");
    }

    private JsonObject ownedStudent(JsonObject user, String studentId) {
        JsonObject student = find(array("students"), "_id", studentId);
        JsonElement children = data.getAsJsonObject("parents").get(String.valueOf(str(user, "parent_id")));
        if (student == null || children == null || !children.getAsJsonArray().contains(student.get("_id")))
            throw new Fail("Unknown student " + studentId + " for this user");
        return student;
    }

    /** "sp-&lt;n&gt;", an id not yet in the data. */
    private String newSubPointId() {
        while (data.toString().contains("\"sp-" + ++lastId + "\""))
            ;
        return "sp-" + lastId;
    }

    private JsonArray array(String key) {
        return data.getAsJsonArray(key);
    }

    private static JsonArray subPoints(JsonObject student) {
        return student.getAsJsonObject("point").getAsJsonArray("points");
    }

    private static JsonObject pointAnswer(JsonObject student) {
        JsonObject out = answer("success", "Point saved");
        out.add("point", student.getAsJsonObject("point").deepCopy());
        return out;
    }

    private static JsonObject withArray(String key, JsonArray value) {
        JsonObject out = answer("success", "OK");
        out.add(key, value);
        return out;
    }

    private static JsonObject answer(String status, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.addProperty("message", message);
        return out;
    }

    /** The element of array whose key holds value, or null. */
    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array)
            if (value != null && value.equals(str(e.getAsJsonObject(), key)))
                return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || !v.isJsonPrimitive() ? null : v.getAsString();
    }
}
