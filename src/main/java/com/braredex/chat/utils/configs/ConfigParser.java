/*
 * Loads a named JSON config from the app's assets through AssetsUtils, using the application
 * context captured at construction. It returns the config as raw text, as a parsed JSONObject, or
 * as one string field.
 */
package com.braredex.chat.utils.configs;

import android.content.Context;

import com.braredex.BraredexApp;
import com.braredex.chat.utils.AssetsUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {

    private Context context;

    public ConfigParser() {
        this.context = BraredexApp.getInstance().getApplicationContext();
    }

    public String getConfigsAsJsonString(String configName) throws IOException {
        return AssetsUtils.getJsonAsString(configName, context);
    }

    public JSONObject getConfigsAsJson(String configName) throws IOException, JSONException {
        return new JSONObject(getConfigsAsJsonString(configName));
    }

    /**
     * org.json throws JSONException here when the key is missing.
     */
    public String getConfigByName(JSONObject sampleJson, String name) throws JSONException {
        return sampleJson.getString(name);
    }
}
