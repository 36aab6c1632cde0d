/*
 * Maps a named asset config file onto a SampleConfigs object with Gson, reading its text through a
 * new ConfigParser on each call.
 */
package com.braredex.chat.utils.configs;

import com.google.gson.Gson;
import com.braredex.chat.models.SampleConfigs;

import java.io.IOException;

public class ConfigUtils extends CoreConfigUtils {

    public static SampleConfigs getSampleConfigs(String configName) throws IOException {
        ConfigParser configParser = new ConfigParser();
        return new Gson().fromJson(configParser.getConfigsAsJsonString(configName), SampleConfigs.class);
    }
}
