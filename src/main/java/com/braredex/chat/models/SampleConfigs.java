package com.braredex.chat.models;

/**
 * Gson target for sample_config.json. No key is read from it yet.
 */
public class SampleConfigs {
}
