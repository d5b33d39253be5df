package com.Renrivo.android.chayns.api;

public final class R
{
    private R()
    {
    }

    public static final class string
    {
        public static int api_version = 2131886110;
        public static int chayns_api_URL = 2131886130;
        public static int chayns_api_URL_DEBUG = 2131886131;
        public static int com_renrivo_android_chayns_api_SITEID1 = 2131886145;
        public static int com_renrivo_android_chayns_api_SITEID2 = 2131886146;
        public static int meta_data_API_VERSION = 2131886295;
        public static int meta_data_APP_VERSION = 2131886296;
        public static int meta_data_LOCATIONID = 2131886297;

        private string()
        {
        }
    }
}
