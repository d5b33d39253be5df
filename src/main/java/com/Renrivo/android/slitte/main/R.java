package com.Renrivo.android.slitte.main;

/**
 * Minimal R class
 */
public final class R {

    private R() {
        // hidden constructor
    }

    public static final class style {

        public static int AppTheme = 0x7f130007;

        public static int AppTheme_Launcher = 0x7f130009;

        public static int AppTheme_Share = 0x7f13000c;


        private style() {
            // hidden constructor
        }
    }

    public static final class color {

        public static int ic_launcher_background = 0x7f0600a4;

        public static int launcher_navigation_bar_color = 0x7f0600a6;

        private color() {
            // hidden constructor
        }
    }

    public static final class mipmap 	 {

        public static int ic_launcher = 0x7f0f0000;

        public static int ic_launcher_foreground = 0x7f0f0001;

        public static int ic_launcher_round = 0x7f0f0002;

        private mipmap() {
            // hidden constructor
        }
    }

    public static final class string {

        public static int app_name = 0x7f120022;

        public static int asset_statements = 0x7f120024;

        public static int chaynsProtocol = 0x7f120031;

        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f120040;

        public static int default_web_client_id = 0x7f120078;

        public static int firebase_database_url = 0x7f1200b7;

        public static int gcm_defaultSenderId = 0x7f1200bb;

        public static int google_api_key = 0x7f1200bd;

        public static int google_app_id = 0x7f1200be;

        public static int google_crash_reporting_api_key = 0x7f1200bf;

        public static int google_storage_bucket = 0x7f1200c0;

        public static int project_id = 0x7f1200f3;

        private string() {
            // hidden constructor
        }
    }

    public static final class xml {

        public static int provider_paths = 0x7f150001;

        public static int slitte_backup_rules = 0x7f150002;

        private xml() {
            // hidden constructor
        }
    }
}
