package com.vallavia.dummy;

public final class R {
    private R() {}

    public static final class array {
        public static int gcm_sender_ids = 2130903040;

        private array() {}
    }

    public static final class color {
        public static int colorAccent = 2131099701;

        private color() {}
    }

    public static final class drawable {
        public static int alog = 2131230799;
        public static int icon = 2131230860;
        public static int push = 2131230874;

        private drawable() {}
    }

    public static final class id {
        public static int cannt_boot = 2131296337;
        public static int clickToCancel = 2131296344;
        public static int imageView1 = 2131296393;
        public static int relative = 2131296435;

        private id() {}
    }

    public static final class layout {
        public static int start_screen = 2131492920;

        private layout() {}
    }

    public static final class string {
        public static int app_id = 2131689500;
        public static int app_name = 2131689501;
        public static int cannotEnterRoom = 2131689509;
        public static int clickToCancel = 2131689511;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131689512;
        public static int default_notification_channel_id = 2131689554;
        public static int default_web_client_id = 2131689555;
        public static int facebook_app_name = 2131689556;
        public static int facebook_client_token = 2131689557;
        public static int facebook_hash_code = 2131689558;
        public static int fb_login_protocol_scheme = 2131689559;
        public static int firebase_database_url = 2131689561;
        public static int gcm_defaultSenderId = 2131689562;
        public static int google_api_key = 2131689563;
        public static int google_app_id = 2131689564;
        public static int google_billing_code = 2131689565;
        public static int google_crash_reporting_api_key = 2131689566;
        public static int google_storage_bucket = 2131689567;
        public static int invite_link = 2131689568;
        public static int ios_bundle_id = 2131689569;
        public static int project_id = 2131689571;
        public static int promptCertain = 2131689572;
        public static int promptContent = 2131689573;
        public static int promptReboot = 2131689574;
        public static int promptTitle = 2131689575;
        public static int umeng_channel = 2131689586;

        private string() {}
    }

    public static final class xml {
        public static int file_paths = 2131886082;

        private xml() {}
    }
}
