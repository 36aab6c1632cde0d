package com.braredex.model;

/**
 * Gson model of one state of a country.
 */
public class StateModel {

    private String _id;
    private String statename;

    public String get_id() {
        return _id;
    }

    public String getStatename() {
        return statename;
    }
}
