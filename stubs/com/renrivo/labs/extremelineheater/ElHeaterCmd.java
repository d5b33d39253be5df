// Stand-in for the maker's heater module of the BLE device-control library (no registry serves it):
// the heater's action numbers.
package com.renrivo.labs.extremelineheater;

public class ElHeaterCmd {
    public static class Enum {
        public static class ElHeaterActionType {
            public static final int HEAT_LEVEL = 100;
            public static final int MAX_HEAT_TIME = 101;
            public static final int MAX_ROOM_TEMP = 102;
            public static final int ANTI_FREEZE = 103;
            public static final int TIME_MODE_ACTIVATION = 104;
            public static final int DEACTIVATE_TEMP_SENSOR = 105;
            public static final int CHANGE_PASSWORD = 106;
            public static final int GET_SERIAL_NUMBER = 200;
            public static final int GET_FIRMWARE_VERSION = 201;
            public static final int GET_TEMP_SENSOR_DATA = 202;
        }
    }
}
