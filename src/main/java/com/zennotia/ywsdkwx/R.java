package com.zennotia.ywsdkwx;

public final class R {
    private R() {}

    public static final class xml {
        public static final int ywsdk_file_paths = 2131623939;

        private xml() {}
    }

    public static final class string {
        public static final int app_name = 2131427360;
        public static final int default_filedownloader_notification_content = 2131427388;
        public static final int default_filedownloader_notification_title = 2131427389;

        private string() {}
    }
}
