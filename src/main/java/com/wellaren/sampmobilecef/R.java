package com.wellaren.sampmobilecef;

public final class R {
    private R() {}

    public static final class id {
        public static final int webview = 2131362466;

        private id() {}
    }

    public static final class layout {
        public static final int cef_layout = 2131558432;

        private layout() {}
    }
}
