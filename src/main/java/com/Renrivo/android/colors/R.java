package com.Renrivo.android.colors;

public final class R {
    private R() {
    }

    public static final class color {
        public static int nameA = 2131099864;
        public static int nameB = 2131099865;
        public static int nameC = 2131099866;
        public static int nameD = 2131099867;
        public static int nameE = 2131099868;
        public static int nameF = 2131099869;
        public static int nameFallback = 2131099870;
        public static int nameG = 2131099871;
        public static int nameH = 2131099872;
        public static int nameI = 2131099873;
        public static int nameJ = 2131099874;
        public static int nameK = 2131099875;
        public static int nameL = 2131099876;
        public static int nameM = 2131099877;
        public static int nameN = 2131099878;
        public static int nameO = 2131099879;
        public static int nameP = 2131099880;
        public static int nameQ = 2131099881;
        public static int nameR = 2131099882;
        public static int nameS = 2131099883;
        public static int nameT = 2131099884;
        public static int nameU = 2131099885;
        public static int nameV = 2131099886;
        public static int nameW = 2131099887;
        public static int nameX = 2131099888;
        public static int nameY = 2131099889;
        public static int nameZ = 2131099890;

        private color() {
        }
    }
}
