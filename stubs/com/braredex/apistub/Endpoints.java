// Stands in for the app's REST server: one handler per endpoint of WSCallback, with the shared envelope, session and paging helpers.
package com.braredex.apistub;

import com.braredex.apistub.Store.Connection;
import com.braredex.apistub.Store.Rating;
import com.braredex.apistub.Store.Upload;
import com.braredex.apistub.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Endpoints {

    /** One request: path parameter, query, JSON body or multipart parts/files, and the session user. */
    static class Req {
        String method, name, param, token;
        final Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        final Map<String, String> parts = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();
        User me;

        /** A value from the JSON body, a multipart text part or the query, as a string; null when absent. */
        String value(String key) {
            JsonElement e = body.get(key);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return parts.containsKey(key) ? parts.get(key) : query.get(key);
        }

        /** Trimmed value, "" when absent. */
        String trimmed(String key) {
            String value = value(key);
            return value == null ? "" : value.trim();
        }
    }

    interface Handler {
        JsonObject handle(Req r) throws Exception;
    }

    private static class Route {
        final String method;
        final boolean session;
        final Handler handler;

        Route(String method, boolean session, Handler handler) {
            this.method = method;
            this.session = session;
            this.handler = handler;
        }
    }

    private static final Pattern RANGE = Pattern.compile("^\\s*(\\d+(?:\\.\\d+)?)\\s*-\\s*(\\d+(?:\\.\\d+)?)\\s*$");
    private static final List<String> PROFILE_FIELDS = Arrays.asList("username", "about_me", "gender", "interested_in",
            "name_of_firm", "license_no", "paypal_email_address", "live_in", "citizen_of", "education", "country_id",
            "state_id", "experience");

    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();

    Endpoints(Store store) {
        this.store = store;
        routes.put("login", new Route("POST", false, this::login));
        routes.put("forgotPasswordMail", new Route("POST", false, this::forgotPasswordMail));
        routes.put("userRegister", new Route("POST", false, this::userRegister));
        routes.put("getEducation", new Route("GET", true, this::getEducation));
        routes.put("logout", new Route("GET", true, this::logout));
        routes.put("getCountryList", new Route("GET", true, this::getCountryList));
        routes.put("getStateListByCountryId", new Route("GET", true, this::getStateListByCountryId));
        routes.put("addUpdateDeviceId", new Route("POST", true, this::addUpdateDeviceId));
        routes.put("getUserProfile", new Route("GET", true, this::getUserProfile));
        routes.put("addEditProfile", new Route("POST", true, this::addEditProfile));
        routes.put("addUpdateImages", new Route("POST", true, this::addUpdateImages));
        routes.put("uploadProfileVideo", new Route("POST", true, this::uploadProfileVideo));
        routes.put("discoverUser", new Route("POST", true, this::discoverUser));
        routes.put("getInterestList", new Route("POST", true, this::getInterestList));
        routes.put("getRequestList", new Route("POST", true, this::getRequestList));
        routes.put("getCrushList", new Route("POST", true, this::getCrushList));
        routes.put("changePassword", new Route("POST", true, this::changePassword));
        routes.put("getUserSettings", new Route("GET", true, this::getUserSettings));
        routes.put("updateDashBoardSettings", new Route("POST", true, this::updateDashBoardSettings));
        routes.put("sendRequest", new Route("POST", true, this::sendRequest));
        routes.put("acceptRejectRequest", new Route("POST", true, this::acceptRejectRequest));
        routes.put("getApprovedAttorneyList", new Route("POST", true, this::getApprovedAttorneyList));
        routes.put("addQBDialogId", new Route("POST", true, this::addQBDialogId));
        routes.put("getAttornyClientList", new Route("POST", true, this::getAttornyClientList));
        routes.put("getNotificationLists", new Route("POST", true, this::getNotificationLists));
        routes.put("reportAbuse", new Route("POST", true, this::reportAbuse));
        routes.put("client_token", new Route("GET", true, this::clientToken));
        routes.put("checkout", new Route("POST", true, this::checkout));
        routes.put("addEditAttorneyRatings", new Route("POST", true, this::addEditAttorneyRatings));
        routes.put("getAttorneyRatings", new Route("POST", true, this::getAttorneyRatings));
        routes.put("sendEmailReminder", new Route("GET", true, this::sendEmailReminder));
        routes.put("checkAttorneyAccType", new Route("GET", true, this::checkAttorneyAccType));
    }

    JsonObject dispatch(Req r) throws Exception {
        Route route = routes.get(r.name);
        if (route == null || !route.method.equals(r.method)) {
            return envelope(0, 404, "Unknown endpoint: " + r.method + " " + r.name);
        }
        if (route.session) {
            String userId = r.token == null ? null : store.tokens.get(r.token.trim());
            if (userId == null) {
                return envelope(2, 401, "Your session has expired. Please log in again.");
            }
            r.me = store.users.get(userId);
        }
        return route.handler.handle(r);
    }

    // region shared helpers

    static JsonObject envelope(int status, int statusCode, String message) {
        JsonObject settings = new JsonObject();
        settings.addProperty("status", status);
        settings.addProperty("statusCode", statusCode);
        settings.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("settings", settings);
        return o;
    }

    static JsonObject ok(String message, JsonElement data) {
        JsonObject o = envelope(1, 200, message);
        o.add("data", data);
        return o;
    }

    static JsonObject fail(String message) {
        return envelope(0, 400, message);
    }

    /** {"list":[page items], "nextPage": next page number, 0 on the last page}; page from 1, limit 10 by default. */
    static JsonObject page(Req r, List<JsonObject> items) {
        int page = Math.max(1, number(r.value("page"), 1));
        int limit = Math.max(1, number(r.value("limit"), 10));
        int from = (int) Math.min((long) (page - 1) * limit, items.size());
        int to = Math.min(from + limit, items.size());
        JsonArray list = new JsonArray();
        for (JsonObject item : items.subList(from, to)) {
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("nextPage", to < items.size() ? page + 1 : 0);
        return o;
    }

    private static int number(String value, int fallback) {
        return (int) decimal(value, fallback);
    }

    private static double decimal(String value, double fallback) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** "min-max", possibly with decimals ("18.0-25.0"); null when absent or malformed. */
    private static double[] range(String value) {
        Matcher m = RANGE.matcher(value == null ? "" : value);
        return m.matches() ? new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))} : null;
    }

    private static boolean truthy(String value) {
        return value != null && Arrays.asList("1", "true", "yes", "on").contains(value.trim().toLowerCase());
    }

    private String newSession(User u) {
        String token = Store.randomToken();
        store.tokens.put(token, u.id);
        return token;
    }

    private static void saveDevice(User u, Req r) {
        if (!r.trimmed("device_id").isEmpty()) {
            u.deviceId = r.trimmed("device_id");
            u.deviceType = r.trimmed("device_type");
        }
    }

    /** The path's user_id, which must be the session user's own. */
    private static User ownUser(Req r) {
        return r.me.id.equals(r.param) ? r.me : null;
    }

    private static JsonObject settingsJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("new_match", u.newMatch);
        o.addProperty("new_message", u.newMessage);
        o.addProperty("new_clients", u.newClients);
        return o;
    }

    // endregion

    // region account

    private JsonObject login(Req r) {
        String password = r.value("password");
        User u = store.userByEmail(r.trimmed("email"));
        if (r.trimmed("email").isEmpty() || password == null || password.isEmpty()) {
            return fail("Please enter your email and password.");
        }
        if (u == null || u.password == null || !u.password.equals(password)) {
            return fail("Invalid email or password.");
        }
        saveDevice(u, r);
        return ok("Login successful.", store.sessionJson(u, newSession(u)));
    }

    private JsonObject forgotPasswordMail(Req r) {
        User u = store.userByEmail(r.trimmed("email"));
        if (u == null) {
            return fail("No account is registered with this email.");
        }
        // No mail is sent here: a random eight-character code is only kept on the user, although
        // the reply says a reset link has gone out.
        u.resetCode = Store.randomToken().substring(0, 8);
        return ok("A link to reset your password has been sent to " + u.email + ".", new JsonObject());
    }

    /** Email sign-up (password) or Facebook sign-up (fbId); a Facebook sign-up of a known fbId or email signs in. */
    private JsonObject userRegister(Req r) throws Exception {
        String email = r.trimmed("email"), fullName = r.trimmed("full_name"), userType = r.trimmed("user_type"), fbId = r.trimmed("fbId");
        String password = r.value("password");
        if (!email.contains("@")) {
            return fail("Please enter a valid email.");
        }
        if (!userType.equals("user") && !userType.equals("attorney")) {
            return fail("Unknown user type.");
        }
        if (!fbId.isEmpty()) {
            User known = store.userByFbId(fbId);
            if (known == null) {
                known = store.userByEmail(email);
            }
            if (known != null) {
                if (known.fbId == null) {
                    known.fbId = fbId;
                }
                saveDevice(known, r);
                return ok("Login successful.", store.sessionJson(known, newSession(known)));
            }
        } else if (password == null || password.isEmpty()) {
            return fail("Please enter a password.");
        } else if (store.userByEmail(email) != null) {
            return fail("This email is already registered.");
        }
        if (fullName.isEmpty()) {
            return fail("Please enter your full name.");
        }
        User u = new User();
        u.id = store.newId("usr");
        u.email = email;
        u.fullName = fullName;
        u.userType = userType;
        u.fbId = fbId.isEmpty() ? null : fbId;
        u.password = password == null || password.isEmpty() ? null : password;
        u.createdAt = u.updatedAt = Store.now();
        u.qbPassword = Store.randomToken().substring(0, 12);
        try {
            QBUser qbUser = new QBUser(email, u.qbPassword);
            qbUser.setFullName(fullName);
            QBUser saved = QBUsers.signUp(qbUser).perform();
            u.qbId = saved.getId();
        } catch (Exception e) {
            return fail("The chat account could not be created: " + e.getMessage());
        }
        saveDevice(u, r);
        store.users.put(u.id, u);
        String message = u.fbId != null ? "Registration successful."
                : "Registration successful. Please log in with your email and password.";
        return ok(message, store.sessionJson(u, newSession(u)));
    }

    private JsonObject logout(Req r) {
        store.tokens.remove(r.token.trim());
        return ok("Logged out successfully.", new JsonObject());
    }

    private JsonObject changePassword(Req r) {
        String oldPassword = r.value("oldPassword"), newPassword = r.value("newPassword");
        if (r.me.password == null || !r.me.password.equals(oldPassword)) {
            return fail("Your old password is incorrect.");
        }
        if (newPassword == null || newPassword.trim().isEmpty()) {
            return fail("Please enter a new password.");
        }
        r.me.password = newPassword;
        r.me.updatedAt = Store.now();
        return ok("Your password has been changed.", new JsonObject());
    }

    private JsonObject addUpdateDeviceId(Req r) {
        if (r.trimmed("device_id").isEmpty()) {
            return fail("Device id is missing.");
        }
        saveDevice(r.me, r);
        return ok("Device id updated.", new JsonObject());
    }

    private JsonObject getUserSettings(Req r) {
        return ok("User settings.", settingsJson(r.me));
    }

    private JsonObject updateDashBoardSettings(Req r) {
        if (r.value("new_match") != null) {
            r.me.newMatch = truthy(r.value("new_match"));
        }
        if (r.value("new_message") != null) {
            r.me.newMessage = truthy(r.value("new_message"));
        }
        if (r.value("new_clients") != null) {
            r.me.newClients = truthy(r.value("new_clients"));
        }
        return ok("Settings updated.", settingsJson(r.me));
    }

    private JsonObject clientToken(Req r) {
        // The client token is a random string made by this stub, not one obtained from a payment
        // service.
        String token = Store.randomToken();
        store.clientTokens.put(r.me.id, token);
        JsonObject data = new JsonObject();
        data.addProperty("clientToken", token);
        return ok("Client token.", data);
    }

    /** Records the payment and makes the account premium. */
    private JsonObject checkout(Req r) {
        String nonce = r.trimmed("nonce");
        // The nonce is never checked with a payment service in this stub. Any non-empty nonce that
        // is not already recorded counts as paid. The amount is stored as sent, or as 0 when it is
        // missing or not a number.
        if (nonce.isEmpty()) {
            return fail("The payment could not be verified.");
        }
        for (JsonObject payment : store.payments) {
            if (payment.get("nonce").getAsString().equals(nonce)) {
                return fail("This payment has already been recorded.");
            }
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("_id", store.newId("pay"));
        payment.addProperty("user_id", r.me.id);
        payment.addProperty("nonce", nonce);
        payment.addProperty("amount", decimal(r.value("amount"), 0));
        payment.addProperty("device_type", r.trimmed("device_type"));
        payment.addProperty("createdAt", Store.now());
        store.payments.add(payment);
        r.me.accType = "premium";
        store.notify(r.me, r.me, "Your account is now premium.");
        JsonObject data = payment.deepCopy();
        data.addProperty("acc_type", r.me.accType);
        return ok("Payment successful. Your account is now premium.", data);
    }

    // endregion

    // region reference lists

    private JsonObject getEducation(Req r) {
        return ok("Education list.", store.education.deepCopy());
    }

    /** "user": every country; "attorney": the countries that have states. */
    private JsonObject getCountryList(Req r) {
        if (!"user".equals(r.param) && !"attorney".equals(r.param)) {
            return fail("Unknown user type.");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : store.countries) {
            JsonObject country = e.getAsJsonObject();
            if ("user".equals(r.param) || country.getAsJsonArray("states").size() > 0) {
                JsonObject item = new JsonObject();
                item.add("_id", country.get("_id"));
                item.add("countryName", country.get("countryName"));
                list.add(item);
            }
        }
        return ok("Country list.", list);
    }

    private JsonObject getStateListByCountryId(Req r) {
        JsonObject country = store.country(r.param);
        if (country == null) {
            return fail("Country not found.");
        }
        return ok("State list.", country.getAsJsonArray("states").deepCopy());
    }

    // endregion

    // region profile

    private JsonObject getUserProfile(Req r) {
        User u = store.users.get(r.param);
        if (u == null) {
            return fail("User not found.");
        }
        JsonObject o = ok("User profile.", store.userJson(u));
        o.add("review", store.reviewJson(u));
        return o;
    }

    /** Stores the sent fields (ids as sent, birthday normalised, flags "1"/"0") and the profile_url / license_photo files. */
    private JsonObject addEditProfile(Req r) throws Exception {
        User u = ownUser(r);
        if (u == null) {
            return fail("You can only edit your own profile.");
        }
        String birthday = null;
        if (!r.trimmed("birthday").isEmpty()) {
            birthday = Store.normaliseBirthday(r.trimmed("birthday"));
            if (birthday == null) {
                return fail("Please enter a valid birthday.");
            }
        }
        if (birthday != null) {
            u.profile.put("birthday", birthday);
        }
        if (!r.trimmed("full_name").isEmpty()) {
            u.fullName = r.trimmed("full_name");
        }
        for (String key : PROFILE_FIELDS) {
            if (r.value(key) != null) {
                if (r.trimmed(key).isEmpty()) {
                    u.profile.remove(key);
                } else {
                    u.profile.put(key, r.trimmed(key));
                }
            }
        }
        for (String key : Store.FLAGS) {
            if (r.value(key) != null) {
                u.profile.put(key, truthy(r.value(key)) ? "1" : "0");
            }
        }
        for (String key : new String[]{"profile_url", "license_photo"}) {
            if (r.files.containsKey(key)) {
                u.profile.put(key, store.saveFile(r.files.get(key)));
            }
        }
        if (r.value("is_profile_complete") != null) {
            u.profileComplete = truthy(r.value("is_profile_complete"));
        }
        u.updatedAt = Store.now();
        return ok("Profile updated successfully.", store.userJson(u));
    }

    private JsonObject addUpdateImages(Req r) throws Exception {
        User u = ownUser(r);
        if (u == null) {
            return fail("You can only edit your own profile.");
        }
        JsonObject data = new JsonObject();
        for (int i = 1; i <= 6; i++) {
            Upload upload = r.files.get("profile_pic_" + i);
            if (upload != null) {
                u.profile.put("profile_pic_" + i, store.saveFile(upload));
                data.addProperty("profile_pic_" + i, u.profile.get("profile_pic_" + i));
            }
        }
        if (data.size() == 0) {
            return fail("Please select an image.");
        }
        u.updatedAt = Store.now();
        return ok("Images uploaded successfully.", data);
    }

    private JsonObject uploadProfileVideo(Req r) throws Exception {
        User u = ownUser(r);
        if (u == null) {
            return fail("You can only edit your own profile.");
        }
        Upload upload = r.files.get("video_url");
        if (upload == null) {
            return fail("Please select a video.");
        }
        u.profile.put("video_url", store.saveFile(upload));
        u.updatedAt = Store.now();
        JsonObject data = new JsonObject();
        data.addProperty("video_url", u.profile.get("video_url"));
        // No thumbnail is made here: videoUrlThumb repeats the uploaded video's own URL.
        data.addProperty("videoUrlThumb", u.profile.get("video_url"));
        return ok("Video uploaded successfully.", data);
    }

    // endregion

    // region people and connections

    /** Other users with completed profiles, filtered by citizen_of, education, age_range and the three flags. */
    private JsonObject discoverUser(Req r) {
        String userType = r.trimmed("user_type").isEmpty() ? "user" : r.trimmed("user_type");
        double[] ages = range(r.value("age_range"));
        List<JsonObject> items = new ArrayList<>();
        for (User u : store.users.values()) {
            if (u == r.me || !u.userType.equals(userType) || !u.profileComplete
                    || (!r.trimmed("citizen_of").isEmpty() && !r.trimmed("citizen_of").equals(u.profile.get("citizen_of")))
                    || (!r.trimmed("education").isEmpty() && !r.trimmed("education").equals(u.profile.get("education")))
                    || (ages != null && (Store.age(u) < ages[0] || Store.age(u) > ages[1]))) {
                continue;
            }
            boolean matches = true;
            for (String flag : new String[]{"want_child", "i_smoke", "i_drink"}) {
                if (!r.trimmed(flag).isEmpty() && truthy(r.trimmed(flag)) != "1".equals(u.profile.get(flag))) {
                    matches = false;
                }
            }
            if (matches) {
                items.add(store.discoverJson(u, r.me));
            }
        }
        return ok("Discover list.", page(r, items));
    }

    /** The other users of my connections that pass the filter, most recently changed first. */
    private JsonObject connectionList(Req r, String status, Boolean sentByMe, String message) {
        List<Connection> found = new ArrayList<>();
        for (Connection c : store.connections) {
            boolean mine = c.fromId.equals(r.me.id) || c.toId.equals(r.me.id);
            if (mine && c.status.equals(status) && (sentByMe == null || sentByMe == c.fromId.equals(r.me.id))) {
                found.add(c);
            }
        }
        found.sort((a, b) -> b.updatedAt.compareTo(a.updatedAt));
        List<JsonObject> items = new ArrayList<>();
        for (Connection c : found) {
            items.add(store.discoverJson(store.users.get(c.other(r.me.id)), r.me));
        }
        return ok(message, page(r, items));
    }

    /** Accepted connections, either way. */
    private JsonObject getInterestList(Req r) {
        return connectionList(r, "accepted", null, "Interest list.");
    }

    /** Requests I sent that are still waiting. */
    private JsonObject getRequestList(Req r) {
        return connectionList(r, "requested", true, "Request list.");
    }

    /** Requests sent to me that are still waiting. */
    private JsonObject getCrushList(Req r) {
        return connectionList(r, "requested", false, "Crush list.");
    }

    /** Sends a request to crush_id; a request back to someone who already asked accepts theirs. */
    private JsonObject sendRequest(Req r) {
        User crush = store.users.get(r.trimmed("crush_id"));
        if (crush == null || crush == r.me) {
            return fail("User not found.");
        }
        Connection c = store.connectionBetween(r.me.id, crush.id);
        if (c != null && c.status.equals("accepted")) {
            return fail("You are already connected.");
        }
        if (c != null && c.status.equals("requested")) {
            if (c.fromId.equals(r.me.id)) {
                return fail("Request already sent.");
            }
            c.status = "accepted";
            c.updatedAt = Store.now();
            store.notify(crush, r.me, r.me.fullName + " accepted your request.");
            return ok("Request accepted.", store.discoverJson(crush, r.me));
        }
        if (c == null) {
            c = new Connection();
            c.id = store.newId("con");
            c.createdAt = Store.now();
            store.connections.add(c);
        }
        c.fromId = r.me.id;
        c.toId = crush.id;
        c.status = "requested";
        c.updatedAt = Store.now();
        store.notify(crush, r.me, r.me.fullName + " sent you a request.");
        return ok("Request sent.", store.discoverJson(crush, r.me));
    }

    /** ids: the other users (or connection ids); accepted/rejected by the receiver, cancelled by the sender or either side of a match. */
    private JsonObject acceptRejectRequest(Req r) {
        String status = r.trimmed("req_status");
        List<String> ids = new ArrayList<>();
        JsonElement idsJson = r.body.get("ids");
        if (idsJson != null && idsJson.isJsonArray()) {
            for (JsonElement id : idsJson.getAsJsonArray()) {
                ids.add(id.getAsString());
            }
        } else if (!r.trimmed("ids").isEmpty()) {
            ids.add(r.trimmed("ids"));
        }
        if (ids.isEmpty()) {
            return fail("Please select at least one user.");
        }
        if (!Arrays.asList("accepted", "rejected", "cancelled").contains(status)) {
            return fail("Unknown request status.");
        }
        List<Connection> found = new ArrayList<>();
        for (String id : ids) {
            Connection c = store.resolveConnection(id, r.me);
            if (c == null) {
                return fail("Request not found.");
            }
            boolean waitingForMe = c.status.equals("requested") && c.toId.equals(r.me.id);
            boolean cancellable = c.status.equals("accepted") || (c.status.equals("requested") && c.fromId.equals(r.me.id));
            if (status.equals("cancelled") ? !cancellable : !waitingForMe) {
                return fail("This request can no longer be " + status + ".");
            }
            found.add(c);
        }
        for (Connection c : found) {
            c.status = status;
            c.updatedAt = Store.now();
            if (status.equals("accepted")) {
                store.notify(store.users.get(c.fromId), r.me, r.me.fullName + " accepted your request.");
            }
        }
        return ok("Request " + status + ".", new JsonObject());
    }

    /** Keeps the private dialog (dialg_id) or the group dialog with an attorney (grp_dialg_id + attorney_id) on the connection int_id. */
    private JsonObject addQBDialogId(Req r) {
        Connection c = store.resolveConnection(r.trimmed("int_id"), r.me);
        if (c == null) {
            return fail("Connection not found.");
        }
        User other = store.users.get(c.other(r.me.id));
        if (!r.trimmed("attorney_id").isEmpty()) {
            User attorney = store.users.get(r.trimmed("attorney_id"));
            if (attorney == null || !attorney.userType.equals("attorney")) {
                return fail("Attorney not found.");
            }
            if (r.trimmed("grp_dialg_id").isEmpty()) {
                return fail("Dialog id is missing.");
            }
            c.grpDialogId = r.trimmed("grp_dialg_id");
            c.attorneyId = attorney.id;
            c.clientId = r.me.id;
            store.notify(attorney, r.me, r.me.fullName + " added you to a group chat with " + other.fullName + ".");
        } else {
            if (r.trimmed("dialg_id").isEmpty()) {
                return fail("Dialog id is missing.");
            }
            c.dialogId = r.trimmed("dialg_id");
        }
        return ok("Dialog saved.", store.discoverJson(other, r.me));
    }

    private JsonObject reportAbuse(Req r) {
        User abuser = store.resolveUser(r.trimmed("abuser_id"), r.me);
        if (abuser == null || abuser == r.me) {
            return fail("User not found.");
        }
        if (r.trimmed("report").isEmpty()) {
            return fail("Please choose a reason.");
        }
        JsonObject report = new JsonObject();
        report.addProperty("_id", store.newId("rep"));
        report.addProperty("reporter_id", r.me.id);
        report.addProperty("abuser_id", abuser.id);
        report.addProperty("report", r.trimmed("report"));
        report.addProperty("createdAt", Store.now());
        store.reports.add(report);
        return ok("Thank you. Your report has been submitted.", report.deepCopy());
    }

    private JsonObject getNotificationLists(Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (int i = store.notifications.size() - 1; i >= 0; i--) {
            if (store.notifications.get(i).toId.equals(r.me.id)) {
                items.add(store.notificationJson(store.notifications.get(i)));
            }
        }
        return ok("Notification list.", page(r, items));
    }

    // endregion

    // region attorneys

    /** Attorneys with completed profiles, filtered by country_id, state_id and experience "min-max". */
    private JsonObject getApprovedAttorneyList(Req r) {
        double[] experience = range(r.value("experience"));
        List<JsonObject> items = new ArrayList<>();
        for (User u : store.users.values()) {
            if (!u.userType.equals("attorney") || !u.profileComplete
                    || (!r.trimmed("country_id").isEmpty() && !r.trimmed("country_id").equals(u.profile.get("country_id")))
                    || (!r.trimmed("state_id").isEmpty() && !r.trimmed("state_id").equals(u.profile.get("state_id")))) {
                continue;
            }
            if (experience != null) {
                double years = decimal(u.profile.get("experience"), -1);
                if (years < experience[0] || years > experience[1]) {
                    continue;
                }
            }
            items.add(store.attorneyJson(u));
        }
        return ok("Attorney list.", page(r, items));
    }

    /** The connections that brought me in as their attorney (a group dialog), newest first. */
    private JsonObject getAttornyClientList(Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (int i = store.connections.size() - 1; i >= 0; i--) {
            Connection c = store.connections.get(i);
            if (r.me.id.equals(c.attorneyId) && c.grpDialogId != null) {
                items.add(store.dashboardJson(c));
            }
        }
        return ok("Client list.", page(r, items));
    }

    /** One rating per user and attorney: a second one replaces the first. */
    private JsonObject addEditAttorneyRatings(Req r) {
        User attorney = store.users.get(r.trimmed("attorney_id"));
        if (attorney == null || !attorney.userType.equals("attorney") || attorney == r.me) {
            return fail("Attorney not found.");
        }
        double star = decimal(r.value("star"), 0);
        if (star <= 0 || star > 5) {
            return fail("Please give a rating from 1 to 5 stars.");
        }
        Rating rating = null;
        for (Rating existing : store.ratings) {
            if (existing.attorneyId.equals(attorney.id) && existing.userId.equals(r.me.id)) {
                rating = existing;
            }
        }
        boolean edit = rating != null;
        if (edit) {
            store.ratings.remove(rating);
        } else {
            rating = new Rating();
            rating.id = store.newId("rat");
            rating.attorneyId = attorney.id;
            rating.userId = r.me.id;
        }
        rating.star = star;
        rating.review = r.trimmed("review");
        rating.createdAt = Store.now();
        store.ratings.add(rating);
        store.notify(attorney, r.me, r.me.fullName + " rated you " + star + " stars.");
        return ok(edit ? "Your rating has been updated." : "Thank you for your rating.", store.ratingJson(rating));
    }

    /** The attorney's ratings, newest first, with data.data = {attorneyName, avgRating}. */
    private JsonObject getAttorneyRatings(Req r) {
        User attorney = store.users.get(r.trimmed("id"));
        if (attorney == null || !attorney.userType.equals("attorney")) {
            return fail("Attorney not found.");
        }
        List<Rating> ratings = store.ratingsOf(attorney.id);
        List<JsonObject> items = new ArrayList<>();
        for (Rating rating : ratings) {
            items.add(store.ratingJson(rating));
        }
        JsonObject header = new JsonObject();
        header.addProperty("attorneyName", attorney.fullName);
        header.addProperty("avgRating", Store.average(ratings));
        JsonObject data = page(r, items);
        data.add("data", header);
        return ok("Rating list.", data);
    }

    /** Tells the attorney (as a notification) that a client is waiting for them to go premium. */
    private JsonObject sendEmailReminder(Req r) {
        User attorney = store.users.get(r.trimmed("attorney_id"));
        if (attorney == null || !attorney.userType.equals("attorney")) {
            return fail("Attorney not found.");
        }
        User user = store.users.get(r.trimmed("user_id"));
        String who = user == null || user == r.me ? r.me.fullName : r.me.fullName + " and " + user.fullName;
        store.notify(attorney, r.me, who + " would like to talk to you. Upgrade to premium to chat with your clients.");
        return ok("The attorney has been notified.", new JsonObject());
    }

    /** Looked up by the group dialog id: status 1 when that dialog's attorney is premium. */
    private JsonObject checkAttorneyAccType(Req r) {
        Connection c = store.connectionByGroupDialog(r.trimmed("id"));
        if (c == null) {
            return envelope(0, 404, "This chat has no attorney.");
        }
        User attorney = store.users.get(c.attorneyId);
        if (!"premium".equals(attorney.accType)) {
            return envelope(0, 200, "The attorney has not upgraded to premium yet, so they cannot reply in this chat.");
        }
        JsonObject data = new JsonObject();
        data.addProperty("attorney_id", attorney.id);
        data.addProperty("acc_type", attorney.accType);
        return ok("The attorney has a premium account.", data);
    }

    // endregion
}
