/*
 * Turns a JSON asset into QbConfigs: ConfigParser reads the file text and Gson parses it.
 */
package com.braredex.chat.utils.configs;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.braredex.chat.models.QbConfigs;

import java.io.IOException;

public class CoreConfigUtils {

    /**
     * Reads the QuickBlox configs from an asset file. A missing file or invalid JSON gives null, and
     * so does an empty file.
     */
    public static QbConfigs getCoreConfigsOrNull(String fileName) {
        QbConfigs qbConfigs = null;
        // I/O and parse failures are only printed, never thrown, so the caller must handle a null
        // result itself.
        try {
            ConfigParser configParser = new ConfigParser();
            qbConfigs = new Gson().fromJson(configParser.getConfigsAsJsonString(fileName), QbConfigs.class);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return qbConfigs;
    }
}
