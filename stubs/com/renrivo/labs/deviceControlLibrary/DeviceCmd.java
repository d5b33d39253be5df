// Stand-in for the maker's separate BLE device-control library (no registry serves it): commands,
// their actions, booking and settings, progress and error types.
package com.renrivo.labs.deviceControlLibrary;

public class DeviceCmd {

    public enum ProgressType {
        ON_SCAN_STARTED, ON_DEVICE_FOUND, ON_DEVICE_UPDATED, ON_CONNECTING, ON_CONNECTED,
        ON_CONNECTION_READY, ON_ACTION_FINISHED, ON_COMMAND_FINISHED, ON_COMMAND_ERROR
    }

    public enum ProgressErrorType {
        UNHANDLED_EXCEPTION(1), INVALID_PARAMETER(2), PERMISSION_NOT_GRANTED(3), DEVICE_NOT_FOUND(4),
        AUTHENTICATE_ERROR(5), UNAUTHORIZED(6), PAIRING_BUTTON_NOT_PRESSED(7);

        public final int numVal;

        ProgressErrorType(int numVal) { this.numVal = numVal; }
    }

    /** One step of a command: its type and value (-1 reads the value). */
    public static class DeviceAction {
        private final int type;
        private final Object value;
        private final String value2;

        public DeviceAction(int type, Integer value) { this(type, value, null); }
        public DeviceAction(int type, String value) { this(type, (Object) value, null); }
        public DeviceAction(int type, Integer value, String value2) { this(type, (Object) value, value2); }

        private DeviceAction(int type, Object value, String value2) {
            this.type = type;
            this.value = value;
            this.value2 = value2;
        }

        public int getType() { return type; }
    }

    public static class DeviceBooking {
        final String id;
        final String deviceId;
        final String deviceName;
        final String token;
        final long beginTimestampMs;
        final long endTimestampMs;

        public DeviceBooking(String id, String deviceId, String deviceName, String token, long beginTimestampMs, long endTimestampMs) {
            this.id = id;
            this.deviceId = deviceId;
            this.deviceName = deviceName;
            this.token = token;
            this.beginTimestampMs = beginTimestampMs;
            this.endTimestampMs = endTimestampMs;
        }

    }

    public static class DeviceCommandSettings {
        final long scanTimeoutMs;
        final long connectTimeoutMs;
        final long authenticateTimeoutMs;
        final long actionTimeoutMs;
        final int maxCommandQueueSize;
        final DeviceBle.BleCommunication.enums.BleScanMode scanMode;
        final DeviceBle.BleCommunication.enums.BleMatchMode matchMode;
        final int actionPauseMs;
        final boolean forceAuthentificationRequest;
        final int maxConnectRetries;

        public DeviceCommandSettings(long scanTimeoutMs, long connectTimeoutMs, long authenticateTimeoutMs, long actionTimeoutMs,
                                     int maxCommandQueueSize, DeviceBle.BleCommunication.enums.BleScanMode scanMode,
                                     DeviceBle.BleCommunication.enums.BleMatchMode matchMode, int actionPauseMs,
                                     boolean forceAuthentificationRequest) {
            this(scanTimeoutMs, connectTimeoutMs, authenticateTimeoutMs, actionTimeoutMs, maxCommandQueueSize, scanMode,
                    matchMode, actionPauseMs, forceAuthentificationRequest, 0);
        }

        public DeviceCommandSettings(long scanTimeoutMs, long connectTimeoutMs, long authenticateTimeoutMs, long actionTimeoutMs,
                                     int maxCommandQueueSize, DeviceBle.BleCommunication.enums.BleScanMode scanMode,
                                     DeviceBle.BleCommunication.enums.BleMatchMode matchMode, int actionPauseMs,
                                     boolean forceAuthentificationRequest, int maxConnectRetries) {
            this.scanTimeoutMs = scanTimeoutMs;
            this.connectTimeoutMs = connectTimeoutMs;
            this.authenticateTimeoutMs = authenticateTimeoutMs;
            this.actionTimeoutMs = actionTimeoutMs;
            this.maxCommandQueueSize = maxCommandQueueSize;
            this.scanMode = scanMode;
            this.matchMode = matchMode;
            this.actionPauseMs = actionPauseMs;
            this.forceAuthentificationRequest = forceAuthentificationRequest;
            this.maxConnectRetries = maxConnectRetries;
        }

    }

    public static class DeviceCommand {
        final ModuleType moduleType;
        final DeviceBooking booking;
        final DeviceCommandSettings settings;
        final DeviceAction[] actions;

        public DeviceCommand(ModuleType moduleType, DeviceBooking booking, DeviceCommandSettings settings, DeviceAction[] actions) {
            this.moduleType = moduleType;
            this.booking = booking;
            this.settings = settings;
            this.actions = actions;
        }

        public static DeviceCommand parseString(String json) {
            return Util.BaseUtil.gson.fromJson(json, DeviceCommand.class);
        }

    }

    public static class Exception {
        public static class DeviceException extends java.lang.Exception {
            private final ProgressErrorType exceptionType;

            public DeviceException(ProgressErrorType exceptionType, String message) {
                super(message);
                this.exceptionType = exceptionType;
            }

            public ProgressErrorType getExceptionType() { return exceptionType; }
        }
    }
}
