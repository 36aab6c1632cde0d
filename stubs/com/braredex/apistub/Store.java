// Stands in for the app's REST server: the in-memory data (users, sessions, connections, ratings, notifications, files) and its JSON views.
package com.braredex.apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final Pattern DATE = Pattern.compile("^(\\d{4}-\\d{2}-\\d{2})(?:[T ](\\d{2}:\\d{2})(:\\d{2})?(\\.\\d+)?)?");
    /** Profile fields kept as sent (multipart text parts and the URLs of uploaded files). */
    static final String[] TEXT_FIELDS = {"username", "about_me", "gender", "interested_in", "name_of_firm", "license_no",
            "paypal_email_address", "profile_url", "license_photo", "profile_pic_1", "profile_pic_2", "profile_pic_3",
            "profile_pic_4", "profile_pic_5", "profile_pic_6", "video_url"};
    static final String[] FLAGS = {"have_child", "want_child", "i_smoke", "i_drink"};

    static class User {
        String id, email, password, fbId, fullName, userType, accType = "free", deviceId, deviceType, resetCode;
        String qbPassword, createdAt, updatedAt;
        int qbId;
        boolean profileComplete, newMatch = true, newMessage = true, newClients = true;
        /** Profile fields: ids for live_in, citizen_of, education, country_id, state_id; "1"/"0" for flags. */
        final Map<String, String> profile = new HashMap<>();
    }

    static class Connection {
        String id, fromId, toId, status, dialogId, grpDialogId, attorneyId, clientId, createdAt, updatedAt;

        String other(String userId) {
            return userId.equals(fromId) ? toId : fromId;
        }
    }

    static class Rating {
        String id, attorneyId, userId, review, createdAt;
        double star;
    }

    static class Notification {
        String id, toId, fromId, message, createdAt;
    }

    static class Upload {
        final String filename;
        final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final List<Connection> connections = new ArrayList<>();
    final List<Rating> ratings = new ArrayList<>();
    final List<Notification> notifications = new ArrayList<>();
    final List<JsonObject> payments = new ArrayList<>();
    final List<JsonObject> reports = new ArrayList<>();
    final Map<String, String> clientTokens = new HashMap<>();

    final double priceToPay;
    final JsonArray countries, education;
    private final Path fileDir;
    private final String fileUrl;
    private int counter;

    Store(Path fileDir, String fileUrl) {
        this.fileDir = fileDir;
        this.fileUrl = fileUrl;
        try (InputStream in = Store.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IllegalStateException("com/braredex/apistub/data.json is not on the class path");
            }
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            priceToPay = data.get("priceToPay").getAsDouble();
            countries = data.getAsJsonArray("countries");
            education = data.getAsJsonArray("education");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    String newId(String prefix) {
        return prefix + (++counter);
    }

    static String now() {
        return ISO.format(LocalDateTime.now(ZoneOffset.UTC));
    }

    static String randomToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // region lookups

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    User userByFbId(String fbId) {
        for (User u : users.values()) {
            if (fbId.equals(u.fbId)) {
                return u;
            }
        }
        return null;
    }

    Connection connectionBetween(String a, String b) {
        for (Connection c : connections) {
            if ((c.fromId.equals(a) && c.toId.equals(b)) || (c.fromId.equals(b) && c.toId.equals(a))) {
                return c;
            }
        }
        return null;
    }

    /** Item ids in the lists are the other user's id; a connection's own id is accepted too. */
    Connection resolveConnection(String id, User me) {
        for (Connection c : connections) {
            if (c.id.equals(id) && (c.fromId.equals(me.id) || c.toId.equals(me.id))) {
                return c;
            }
        }
        return id == null ? null : connectionBetween(me.id, id);
    }

    /** A user id, or a connection id standing for the other party. */
    User resolveUser(String id, User me) {
        if (id == null) {
            return null;
        }
        if (users.containsKey(id)) {
            return users.get(id);
        }
        Connection c = resolveConnection(id, me);
        return c == null ? null : users.get(c.other(me.id));
    }

    Connection connectionByGroupDialog(String grpDialogId) {
        for (Connection c : connections) {
            if (grpDialogId != null && grpDialogId.equals(c.grpDialogId)) {
                return c;
            }
        }
        return null;
    }

    String countryName(String id) {
        for (JsonElement e : countries) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return e.getAsJsonObject().get("countryName").getAsString();
            }
        }
        return id;
    }

    JsonObject country(String id) {
        for (JsonElement e : countries) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    String stateName(String id) {
        for (JsonElement c : countries) {
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("states")) {
                if (s.getAsJsonObject().get("_id").getAsString().equals(id)) {
                    return s.getAsJsonObject().get("statename").getAsString();
                }
            }
        }
        return id;
    }

    String eduName(String id) {
        for (JsonElement e : education) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return e.getAsJsonObject().get("edu_name").getAsString();
            }
        }
        return id;
    }

    // endregion

    // region files

    String saveFile(Upload upload) throws IOException {
        String name = newId("f") + "_" + upload.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(fileDir.resolve(name), upload.bytes);
        return fileUrl + name;
    }

    Path file(String name) {
        Path file = fileDir.resolve(name).normalize();
        return file.startsWith(fileDir) && Files.isRegularFile(file) ? file : null;
    }

    void deleteFiles() {
        try (var files = Files.list(fileDir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.deleteIfExists(f);
            }
            Files.deleteIfExists(fileDir);
        } catch (IOException ignored) {
            // temp files only
        }
    }

    // endregion

    // region dates

    /** Keeps the date and wall-clock time as written and ends it in a literal Z: yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. */
    static String normaliseBirthday(String value) {
        Matcher m = DATE.matcher(value.trim());
        if (!m.find()) {
            return null;
        }
        LocalDate.parse(m.group(1));
        String time = m.group(2) == null ? "00:00:00" : m.group(2) + (m.group(3) == null ? ":00" : m.group(3));
        String millis = m.group(4) == null ? "000" : (m.group(4).substring(1) + "00").substring(0, 3);
        return m.group(1) + "T" + time + "." + millis + "Z";
    }

    static int age(User u) {
        String birthday = u.profile.get("birthday");
        if (birthday == null) {
            return 0;
        }
        return Period.between(LocalDate.parse(birthday.substring(0, 10)), LocalDate.now(ZoneOffset.UTC)).getYears();
    }

    // endregion

    // region JSON views

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** The stored user document: names for country/state/education, booleans as true/false, age computed. */
    JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", u.id);
        o.addProperty("email", u.email);
        o.addProperty("full_name", orEmpty(u.fullName));
        o.addProperty("user_type", u.userType);
        o.addProperty("acc_type", u.accType);
        o.addProperty("is_profile_complete", u.profileComplete);
        o.addProperty("quickbloxId", String.valueOf(u.qbId));
        for (String key : TEXT_FIELDS) {
            o.addProperty(key, orEmpty(u.profile.get(key)));
        }
        o.addProperty("videoUrlThumb", orEmpty(u.profile.get("video_url")));
        o.addProperty("birthday", orEmpty(u.profile.get("birthday")));
        o.addProperty("age", String.valueOf(age(u)));
        for (String key : FLAGS) {
            o.addProperty(key, "1".equals(u.profile.get(key)));
        }
        o.addProperty("live_in", orEmpty(countryName(u.profile.get("live_in"))));
        o.addProperty("citizen_of", orEmpty(countryName(u.profile.get("citizen_of"))));
        o.addProperty("education", orEmpty(eduName(u.profile.get("education"))));
        o.addProperty("country", orEmpty(countryName(u.profile.get("country_id"))));
        o.addProperty("state", orEmpty(stateName(u.profile.get("state_id"))));
        o.addProperty("country_id", orEmpty(u.profile.get("country_id")));
        o.addProperty("state_id", orEmpty(u.profile.get("state_id")));
        if (u.profile.get("experience") != null) {
            o.addProperty("experience", u.profile.get("experience"));
        }
        o.addProperty("new_match", u.newMatch);
        o.addProperty("new_message", u.newMessage);
        o.addProperty("new_clients", u.newClients);
        o.addProperty("createdAt", u.createdAt);
        o.addProperty("updatedAt", u.updatedAt);
        return o;
    }

    /** login / userRegister data: the user document plus the session and chat credentials. */
    JsonObject sessionJson(User u, String token) {
        JsonObject o = userJson(u);
        o.addProperty("token", token);
        o.addProperty("qbPassword", u.qbPassword);
        o.addProperty("priceToPay", priceToPay);
        return o;
    }

    /** A discover/connection list item: the other user seen from me, with the connection between us. */
    JsonObject discoverJson(User other, User me) {
        JsonObject o = userJson(other);
        o.addProperty("type", "user");
        o.addProperty("user_id", other.id);
        Connection c = connectionBetween(me.id, other.id);
        User attorney = c == null || c.attorneyId == null ? null : users.get(c.attorneyId);
        o.addProperty("req_status", c == null ? "" : c.status);
        o.addProperty("dialg_id", c == null ? "" : orEmpty(c.dialogId));
        o.addProperty("grp_dialg_id", c == null ? "" : orEmpty(c.grpDialogId));
        o.addProperty("attorney_id", attorney == null ? "" : attorney.id);
        o.addProperty("attorney_acc_type", attorney == null ? "" : attorney.accType);
        return o;
    }

    JsonObject attorneyJson(User attorney) {
        JsonObject o = userJson(attorney);
        o.addProperty("type", "user");
        return o;
    }

    /** An attorney's client row: the user who brought the attorney in and the person they matched with. */
    JsonObject dashboardJson(Connection c) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", c.id);
        o.addProperty("type", "user");
        o.addProperty("grp_dialg_id", orEmpty(c.grpDialogId));
        o.addProperty("req_status", c.status);
        o.add("user", userJson(users.get(c.clientId)));
        o.add("crush", userJson(users.get(c.other(c.clientId))));
        return o;
    }

    JsonObject ratingJson(Rating r) {
        User rater = users.get(r.userId);
        JsonObject o = new JsonObject();
        o.addProperty("_id", r.id);
        o.addProperty("type", "user");
        o.addProperty("user_id", r.userId);
        o.addProperty("full_name", orEmpty(rater.fullName));
        o.addProperty("profile_url", orEmpty(rater.profile.get("profile_url")));
        o.addProperty("star", r.star);
        o.addProperty("review", orEmpty(r.review));
        o.addProperty("createdAt", r.createdAt);
        return o;
    }

    JsonObject notificationJson(Notification n) {
        User from = users.get(n.fromId);
        JsonObject o = new JsonObject();
        o.addProperty("_id", n.id);
        o.addProperty("type", "user");
        o.addProperty("user_id", n.fromId);
        o.addProperty("message", n.message);
        o.addProperty("profile_url", from == null ? "" : orEmpty(from.profile.get("profile_url")));
        o.addProperty("createdAt", n.createdAt);
        return o;
    }

    List<Rating> ratingsOf(String attorneyId) {
        List<Rating> list = new ArrayList<>();
        for (int i = ratings.size() - 1; i >= 0; i--) {
            if (ratings.get(i).attorneyId.equals(attorneyId)) {
                list.add(ratings.get(i));
            }
        }
        return list;
    }

    static double average(List<Rating> list) {
        double sum = 0;
        for (Rating r : list) {
            sum += r.star;
        }
        return list.isEmpty() ? 0 : Math.round(sum / list.size() * 10) / 10.0;
    }

    /** getUserProfile's top-level "review": average (absent when unrated), count, and up to three raters' pictures. */
    JsonObject reviewJson(User u) {
        List<Rating> list = ratingsOf(u.id);
        JsonObject o = new JsonObject();
        if (!list.isEmpty()) {
            o.addProperty("avgRating", average(list));
        }
        o.addProperty("totaluser", String.valueOf(list.size()));
        for (int i = 0; i < 3; i++) {
            o.addProperty("image" + (i + 1), i < list.size() ? orEmpty(users.get(list.get(i).userId).profile.get("profile_url")) : "");
        }
        return o;
    }

    // endregion

    void notify(User to, User from, String message) {
        Notification n = new Notification();
        n.id = newId("ntf");
        n.toId = to.id;
        n.fromId = from.id;
        n.message = message;
        n.createdAt = now();
        notifications.add(n);
    }
}
