package com.galnenia.avabel_classic_res;

public final class R {

    public static final class bool {
        public static final int ga_autoActivityTracking = 2130837504;
        public static final int ga_reportUncaughtExceptions = 2130837505;

        private bool() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131165184;

        private integer() {
        }
    }

    public static final class mipmap {
        public static final int logo = 2131296260;
        public static final int notify = 2131296261;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_id = 2131427333;
        public static final int app_name = 2131427334;
        public static final int ga_trackingId = 2131427356;
        public static final int url_host = 2131427365;
        public static final int url_scheme = 2131427366;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131492864;
        public static final int AppTheme = 2131492865;

        private style() {
        }
    }

    public static final class xml {
        public static final int file_paths = 2131623938;
        public static final int paths = 2131623939;

        private xml() {
        }
    }

    private R() {
    }
}
