package com.drasavia.ads.demo.resources;

/**
 * Wrapper class for Int references to R.* Android resources.
 */
public final class R {

    private R() {}

    public static final class color {

        private color() {}

        public static final int splashColor = 2130968700;
    }

    public static final class string {

        private string() {}

        public static final int app_id = 2131492891;
        public static final int product_64_key = 2131492954;
        public static final int facebook_app_id = 2131492935;
        public static final int fb_login_protocol_scheme = 2131492936;
    }

    public static final class style {

        private style() {}

        public static final int MyTheme = 2131558566;
    }

    public static final class xml {

        private xml() {}

        public static final int network_security_config = 2131689472;
    }

}
