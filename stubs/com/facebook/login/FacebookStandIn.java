// Stand-in for the Facebook sign-in service and its Graph API, for runs on this machine: it answers the
// FacebookActivity start that LoginManager makes, and the SDK's Graph requests, in this process with no
// network. It signs in only the account that a test's own setAccount gives it; without one, a sign-in
// is cancelled.
package com.facebook.login;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Once this class is loaded, https requests to graph.{@link FacebookSdk#getFacebookDomain()} are
 * answered by {@link #graph}; other https hosts go on to the JDK's handler.
 */
public final class FacebookStandIn {
    /** Made before the factory is set, so it keeps the JDK's own https handler for other hosts. */
    private static final URL JDK_HTTPS;
    private static String id, firstName, lastName, email, token;

    static {
        try {
            JDK_HTTPS = new URL("https://localhost/");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new GraphHandler() : null);
    }

    private FacebookStandIn() {
    }

    /** The account that signs in from now on (email may be empty); a null id: no account. */
    public static synchronized void setAccount(String facebookId, String first, String last, String mail) {
        id = facebookId;
        firstName = first;
        lastName = last;
        email = mail;
        token = null;
    }

    /** What FacebookActivity hands back for the given start: cancelled without an account, else a new token. */
    public static synchronized Instrumentation.ActivityResult answer(Intent started) {
        LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        LoginClient.Result result;
        if (id == null) {
            result = LoginClient.Result.createCancelResult(request, "User canceled log in.");
        } else {
            token = UUID.randomUUID().toString();
            long now = System.currentTimeMillis();
            result = LoginClient.Result.createTokenResult(request, new AccessToken(token, request.getApplicationId(), id,
                    request.getPermissions(), Collections.<String>emptySet(), AccessTokenSource.WEB_VIEW,
                    new Date(now + TimeUnit.DAYS.toMillis(60)), new Date(now), new Date(now + TimeUnit.DAYS.toMillis(90))));
        }
        Bundle extras = new Bundle();
        extras.putParcelable(LoginFragment.RESULT_KEY, result);
        int code = result.code == LoginClient.Result.Code.SUCCESS ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        return new Instrumentation.ActivityResult(code, new Intent().putExtras(extras));
    }

    /**
     * The Graph API's answer to a request of the path with the query: /me with the token issued last
     * gives the account's fields that were asked for, with another token an OAuth error; every other
     * request gets an empty object.
     */
    static synchronized JSONObject graph(String path, String query) throws UnsupportedEncodingException, JSONException {
        JSONObject answer = new JSONObject();
        // Any path other than /me, with or without a version, gets an empty object and HTTP 200,
        // where the real Graph API returns that node's data or an error.
        if (!path.matches("/(v[0-9.]+/)?me")) {
            return answer;
        }
        String accessToken = null, fields = "id,name";
        // Only the URL query is read. A token or fields sent in a POST body are ignored, though
        // the Graph API accepts them there, because getOutputStream discards what is written.
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length == 2 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            if (kv[0].equals("access_token")) {
                accessToken = value;
            } else if (kv[0].equals("fields")) {
                fields = value;
            }
        }
        if (token == null || !token.equals(accessToken)) {
            return answer.put("error", new JSONObject().put("message", "Invalid OAuth access token.")
                    .put("type", "OAuthException").put("code", 190));
        }
        for (String field : fields.split(",")) {
            String value = field.equals("id") ? id : field.equals("first_name") ? firstName : field.equals("last_name") ? lastName
                    : field.equals("name") ? firstName + " " + lastName : field.equals("email") ? email : null;
            // Fields that have no value for this account are left out silently. So are unknown
            // field names, which the Graph API reports as an error.
            if (value != null && !value.isEmpty()) {
                answer.put(field, value);
            }
        }
        return answer;
    }

    private static final class GraphHandler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!url.getHost().equals("graph." + FacebookSdk.getFacebookDomain())) {
                return new URL(JDK_HTTPS, url.toString()).openConnection();
            }
            return new HttpURLConnection(url) {
                private JSONObject answer;

                @Override
                public void connect() {
                    connected = true;
                }

                @Override
                public OutputStream getOutputStream() {
                    connect();
                    return OutputStream.nullOutputStream();
                }

                @Override
                public int getResponseCode() throws IOException {
                    if (answer == null) {
                        connect();
                        try {
                            answer = graph(url.getPath(), url.getQuery());
                        } catch (JSONException e) {
                            throw new IOException(e);
                        }
                    }
                    return answer.has("error") ? HTTP_BAD_REQUEST : HTTP_OK;
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    getResponseCode();
                    return new ByteArrayInputStream(answer.toString().getBytes(StandardCharsets.UTF_8));
                }

                @Override
                public InputStream getErrorStream() {
                    return answer == null || !answer.has("error") ? null
                            : new ByteArrayInputStream(answer.toString().getBytes(StandardCharsets.UTF_8));
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }

                @Override
                public void disconnect() {
                }
            };
        }
    }
}
