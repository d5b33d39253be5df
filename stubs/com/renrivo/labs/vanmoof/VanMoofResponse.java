// Stand-in for the maker's bike module of the BLE device-control library (no registry serves it):
// the state a bike reports.
package com.renrivo.labs.vanmoof;

public class VanMoofResponse {
    public static class ShiftingPoints {
        final byte[] points;

        public ShiftingPoints(byte upTwo, byte upThree, byte upFour, byte downOne, byte downTwo, byte downThree) {
            points = new byte[]{upTwo, upThree, upFour, downOne, downTwo, downThree};
        }

        public int getUpTwo() { return points[0]; }
        public int getUpThree() { return points[1]; }
        public int getUpFour() { return points[2]; }
        public int getDownOne() { return points[3]; }
        public int getDownTwo() { return points[4]; }
        public int getDownThree() { return points[5]; }
    }

    public static class VanMoofData {
        public Boolean bleAuthOk;
        public Boolean unlocked;
        public Byte lightMode;
        public Byte powerLevel;
        public Integer regionType;
        public Byte motorBatVal;
        public Byte moduleBatVal;
        public Integer distance;
        public Byte motorBatState;
        public Byte moduleBatState;
        public Byte alarmState;
        public Byte alarmMode;
        public Integer moduleState;
        public Byte shiftingMode;
        public ShiftingPoints shiftingPoints;
        public String bikeFirmwareVersion;
    }
}
