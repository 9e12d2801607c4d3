package com.galnenia.com.galnenia.plugin.webview;

public final class R {

    public static final class drawable {
        public static final int close = 2131034112;

        private drawable() {
        }
    }

    public static final class id {
        public static final int closebutton = 2131099692;
        public static final int fullscreenwebview = 2131099696;
        public static final int none = 2131099705;
        public static final int webviewLayout = 2131099734;

        private id() {
        }
    }

    public static final class layout {
        public static final int web_view_plugin_layout = 2131230728;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131427334;

        private string() {
        }
    }

    private R() {
    }
}
