package com.zaltetro.bitsdk;

public final class R {
    private R() {}

    public static final class attr {
        public static final int theme = 0x7f02002d;
        private attr() {}
    }

    public static final class id {
        public static final int bottom = 0x7f07000a;
        public static final int icon = 0x7f07002d;
        public static final int image = 0x7f070030;
        public static final int info = 0x7f07003a;
        public static final int none = 0x7f07004a;
        public static final int normal = 0x7f07004b;
        public static final int text = 0x7f070063;
        public static final int title = 0x7f07006d;
        public static final int top = 0x7f070075;
        public static final int up = 0x7f070078;
        public static final int wrap_content = 0x7f07007b;
        private id() {}
    }

    public static final class string {
        public static final int app_name = 0x7f0c0002;
        public static final int sdk_err = 0x7f0c006e;
        public static final int sdk_err_intent = 0x7f0c006f;
        public static final int sdk_err_not_init = 0x7f0c0070;
        public static final int sgl_bitsdk_insp_numViajeros = 0x7f0c0075;
        public static final int sgl_bitsdk_insp_zonaTarifa = 0x7f0c0076;
        public static final int sgl_rytsdk_err_001 = 0x7f0c0079;
        public static final int sgl_rytsdk_err_002 = 0x7f0c007a;
        private string() {}
    }
}
