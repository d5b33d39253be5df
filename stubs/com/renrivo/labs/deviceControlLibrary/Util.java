// Stand-in for the maker's separate BLE device-control library (no registry serves it): its shared Gson.
package com.renrivo.labs.deviceControlLibrary;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Util {
    public static class BaseUtil {
        public static final Gson gson = new GsonBuilder().create();
    }
}
