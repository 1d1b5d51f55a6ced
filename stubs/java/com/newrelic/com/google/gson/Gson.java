/*
 * Stand-in for the copy of Gson that New Relic's agent carries under its own package
 * (com.newrelic.com.google.gson), which is not served here. It hands on to Gson itself.
 */
package com.newrelic.com.google.gson;

import java.lang.reflect.Type;

public class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
