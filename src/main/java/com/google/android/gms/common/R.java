package com.google.android.gms.common;

public final class R {
    private R() {}

    public static final class string {
        public static int common_google_play_services_unknown_issue = 2131689513;

        private string() {}
    }
}
