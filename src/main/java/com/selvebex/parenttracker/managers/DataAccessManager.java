package com.selvebex.parenttracker.managers;

import com.google.gson.Gson;
import com.selvebex.parenttracker.models.ActiveTripsResponse;
import com.selvebex.parenttracker.models.AddStudentPointResponse;
import com.selvebex.parenttracker.models.ChangeActivePoint;
import com.selvebex.parenttracker.models.ChangePasswordResponse;
import com.selvebex.parenttracker.models.ChildrenTripsResponse;
import com.selvebex.parenttracker.models.LoginResponse;
import com.selvebex.parenttracker.models.ScheduleResponse;
import com.selvebex.parenttracker.models.StudentNotesResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the school's REST server. Every call blocks on the network, so it must run off the
 * main thread. The base URL is read from the system property "parenttracker.api" on each call.
 * A refused request (wrong token or password) is not an exception: it comes back as a response
 * whose status is "fail" and whose message says why. Network failures and answers that are not
 * JSON throw.
 */
public class DataAccessManager {

    /**
     * Used only when the system property is unset. send strips a trailing slash from either value.
     */
    private static final String DEFAULT_API = "https://www.tracker.example";
    /**
     * Connect waits up to 10 s and each read up to 15 s. When either expires,
     * SocketTimeoutException, an IOException, reaches the caller.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 15000;

    /**
     * One shared instance; Gson instances can be used from several threads at once.
     */
    private static final Gson gson = new Gson();

    /**
     * Login sends no Authorization header. A null pushToken is sent as JSON null.
     */
    public LoginResponse login(String userName, String password, String pushToken) throws IOException {
        return send("POST", "/login", null,
                body("username", userName, "password", password, "pushToken", pushToken), LoginResponse.class);
    }

    public ChangePasswordResponse changePassword(String token, String userId, String oldPassword, String newPassword,
                                                 String confirmPassword) throws IOException {
        return send("POST", "/change-password", token,
                body("userId", userId, "oldPassword", oldPassword, "newPassword", newPassword, "confirmPassword", confirmPassword),
                ChangePasswordResponse.class);
    }

    /**
     * Sends every field, a null one as JSON null. The answer is read and dropped.
     *
     * @throws JSONException when longitude or latitude is NaN or infinite
     */
    public void registerDevice(String userId, String os, String pushToken, String deviceId, int versionCode, String versionName,
                               String osVersion, String details, String model, double longitude, double latitude,
                               String manufacturer, String platform, String extraInfo, String token) throws IOException, JSONException {
        // Uses json rather than body, so a bad coordinate reaches the caller as JSONException.
        // versionCode goes as a JSON number.
        send("POST", "/devices", token,
                json("userId", userId, "os", os, "pushToken", pushToken, "deviceId", deviceId, "versionCode", versionCode,
                        "versionName", versionName, "osVersion", osVersion, "details", details, "model", model,
                        "longitude", longitude, "latitude", latitude, "manufacturer", manufacturer, "platform", platform,
                        "extraInfo", extraInfo),
                null);
    }

    /**
     * The students come with their point and trips, which the login answer's students lack once
     * they have been through a parcel.
     */
    public ChildrenTripsResponse getChildrenTrips(String token, String parentId, String userId) throws IOException {
        // Ids are URL-encoded; a null id leaves an empty segment, as in "/parents//children".
        return send("GET", "/parents/" + encode(parentId) + "/children?userId=" + encode(userId), token, null,
                ChildrenTripsResponse.class);
    }

    public ActiveTripsResponse getActiveTrips(String token, String parentId, String userId) throws IOException {
        return send("GET", "/parents/" + encode(parentId) + "/active-trips?userId=" + encode(userId), token, null,
                ActiveTripsResponse.class);
    }

    /**
     * Only record is filled; grouping the entries into days is left to the caller.
     */
    public ScheduleResponse getSchedule(String token, String studentId) throws IOException {
        return send("GET", "/students/" + encode(studentId) + "/schedule", token, null, ScheduleResponse.class);
    }

    public StudentNotesResponse getStudentNotes(String token, String studentId) throws IOException {
        return send("GET", "/students/" + encode(studentId) + "/notes", token, null, StudentNotesResponse.class);
    }

    /**
     * typeCode is the MapPointType number as a string ("3" adds a pickup and a drop); latitude and
     * longitude are sent as the strings given. isAdd makes the new point(s) primary of their kind.
     */
    public AddStudentPointResponse addStudentPoint(String token, String studentId, String title, String typeCode,
                                                   String latitude, String longitude, boolean isAdd) throws IOException {
        // isAdd goes as a JSON boolean, while the coordinates stay strings.
        return send("POST", "/students/" + encode(studentId) + "/points", token,
                body("title", title, "type", typeCode, "latitude", latitude, "longitude", longitude, "isAdd", isAdd),
                AddStudentPointResponse.class);
    }

    /**
     * isActive true cancels the sub point's active period (start and end are then ignored by the
     * server); false sets it from start and end, given as decimal millisecond strings.
     */
    public ChangeActivePoint changeActivePoint(boolean isActive, String token, String pointId, String subPointId,
                                               String start, String end) throws IOException {
        return send("POST", "/points/" + encode(pointId) + "/sub-points/" + encode(subPointId) + "/active-for", token,
                body("start", start, "end", end, "isActive", isActive), ChangeActivePoint.class);
    }

    /**
     * Makes one request and reads the answer into type, or returns null when type is null or the
     * answer has no body. The body of an error code (401 and the like) is read the same way, since
     * the server explains refusals there.
     *
     * @param token sent as the Authorization header unless null
     * @param body  sent as the JSON request body unless null
     */
    private <T> T send(String method, String path, String token, JSONObject body, Class<T> type) throws IOException {
        String base = System.getProperty("parenttracker.api", DEFAULT_API);
        if (base.endsWith("/"))
            base = base.substring(0, base.length() - 1);

        // openConnection does not connect yet. Timeouts and headers must be set before
        // getOutputStream or getResponseCode opens the connection.
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            // The token is sent as given, with no scheme prefix added.
            if (token != null)
                connection.setRequestProperty("Authorization", token);

            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    // JSON defaults to UTF-8, so the Content-Type header names no charset.
                    out.write(body.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }

            // This sends the request and waits. It throws only on network failure, not on a 4xx or
            // 5xx code.
            int code = connection.getResponseCode();
            // getInputStream throws for codes of 400 and up, so the error stream is read instead.
            // It is null when no body came.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null)
                return null;

            StringBuilder text = new StringBuilder();
            // Decoded as UTF-8 whatever charset the server names.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                char[] buffer = new char[4096];
                int count;
                // The whole body is read before parsing, so Gson sees complete text.
                while ((count = reader.read(buffer)) != -1)
                    text.append(buffer, 0, count);
            } finally {
                reader.close();
            }

            // An empty body makes Gson return null.
            return type == null ? null : gson.fromJson(text.toString(), type);
        } finally {
            // Runs also when reading or parsing throws. Gson's JsonSyntaxException is unchecked
            // and passes straight to the caller.
            connection.disconnect();
        }
    }

    /**
     * Builds a JSON object from alternating names and values; a null value is written as JSON
     * null rather than dropped, so every name is sent.
     */
    private static JSONObject json(Object... namesAndValues) throws JSONException {
        JSONObject object = new JSONObject();
        // A trailing name with no value is dropped: ("a", 1, "b") gives {"a":1}.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            // Every name must be a String or the cast throws ClassCastException. A repeated name
            // overwrites the earlier value.
            object.put((String) namesAndValues[i], value == null ? JSONObject.NULL : value);
        }
        return object;
    }

    /**
     * Same as json for bodies without numbers, where JSONException cannot happen; it is passed on
     * as an IOException all the same.
     */
    private static JSONObject body(Object... namesAndValues) throws IOException {
        try {
            return json(namesAndValues);
        } catch (JSONException e) {
            // Wrapped so the callers of body handle one checked exception type.
            throw new IOException(e);
        }
    }

    /**
     * URL-encodes one path segment or query value; a space becomes %20 and null becomes empty.
     */
    private static String encode(String value) throws IOException {
        if (value == null)
            return "";
        // URLEncoder encodes for forms and turns a space into "+": "Ann Lee" becomes "Ann+Lee",
        // then "Ann%20Lee". A literal "+" was already "%2B", so the replace leaves it alone.
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }
}
