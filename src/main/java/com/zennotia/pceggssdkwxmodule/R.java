package com.zennotia.pceggssdkwxmodule;

public final class R {
    private R() {}

    public static final class xml {
        public static final int file_paths = 2131623937;

        private xml() {}
    }

    public static final class string {
        public static final int app_name = 2131427360;

        private string() {}
    }
}
