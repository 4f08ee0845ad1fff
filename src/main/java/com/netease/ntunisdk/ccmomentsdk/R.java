package com.netease.ntunisdk.ccmomentsdk;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131427331;
        public static final int unisdk_ccmt_permission_refuse_tip = 2131427699;
        public static final int unisdk_ccmt_permission_tips = 2131427700;
        public static final int unisdk_ccmt_permission_to_setting_ression = 2131427701;

        private string() {
        }
    }
}
