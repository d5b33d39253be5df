package com.Renrivo.android.slitte.data.model;

/**
 * The beacons the app detected, as sent to the beacon-location backend, which answers with the
 * action of each beacon (BeaconLocationResponse).
 */
public class BeaconLocationRequest {
    private final Trigger trigger;
    private final Beacon[] beacons;

    public BeaconLocationRequest(Trigger trigger, Beacon[] beacons) {
        this.trigger = trigger;
        this.beacons = beacons;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    /**
     * What made the app look for beacons.
     */
    public enum Trigger {
        CHAYNS_CALL,
        DISPLAY_ON
    }

    public static class Beacon {
        private final String beaconId;
        private int eventType;
        private double distance;
        private long updatedTimestamp;
        private final long enterTimestamp;

        public Beacon(String beaconId, EventType eventType, double distance, long updatedTimestamp, long enterTimestamp) {
            this.beaconId = beaconId;
            this.eventType = eventType.getValue();
            this.distance = distance;
            this.updatedTimestamp = updatedTimestamp;
            this.enterTimestamp = enterTimestamp;
        }

        public String getBeaconId() {
            return beaconId;
        }

        /**
         * The value of the EventType.
         */
        public int getEventType() {
            return eventType;
        }

        public void setEventType(EventType eventType) {
            this.eventType = eventType.getValue();
        }

        public String getEventTypeString() {
            for (EventType type : EventType.values()) {
                if (type.getValue() == eventType) return type.name();
            }
            return String.valueOf(eventType);
        }

        public double getDistance() {
            return distance;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public long getUpdatedTimestamp() {
            return updatedTimestamp;
        }

        public void setUpdatedTimestamp(long updatedTimestamp) {
            this.updatedTimestamp = updatedTimestamp;
        }

        public enum EventType {
            ENTER(1),
            EXIT(2),
            RANGE(3);

            private final int value;

            EventType(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }
}
