// Stand-in for the maker's heater module of the BLE device-control library (no registry serves it):
// the state a heater reports.
package com.renrivo.labs.extremelineheater;

public class ElHeaterState {
    public static class ElHeaterData {
        public Integer heatLevel;
        public Integer heatMode;
        public Integer maxHeatTime;
        public Double maxRoomTemp;
        public String serialNumber;
        public String firmwareVersion;
        public Boolean antiFreezeActivated;
        public Double antiFreezeTemp;
        public TempSensor tempSensor = new TempSensor();

        public static class TempSensor {
            public Boolean activated;
            public Integer batVal;
            public Boolean connected;
            public Double currentTemp;
            public Double currentHumidity;
            public String macAddress;
        }
    }
}
