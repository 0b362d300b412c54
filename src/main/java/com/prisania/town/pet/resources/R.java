package com.prisania.town.pet.resources;

public final class R {

    private R() {}

    public static final class id {
        private id() {}

        public static final int downloaderDashboard = 2131230818;
        public static final int buttonRow = 2131230790;
        public static final int pauseButton = 2131230873;
        public static final int wifiSettingsButton = 2131230969;
        public static final int resumeOverCellular = 2131230884;
        public static final int statusText = 2131230924;
        public static final int progressAsPercentage = 2131230876;
        public static final int progressAverageSpeed = 2131230877;
        public static final int progressTimeRemaining = 2131230879;
        public static final int progressAsFraction = 2131230875;
        public static final int progressBar = 2131230878;
        public static final int cancelButton = 2131230791;
        public static final int textPausedParagraph1 = 2131230939;
        public static final int textPausedParagraph2 = 2131230940;
        public static final int appIcon = 2131230782;
        public static final int approveCellular = 2131230783;
        public static final int title = 2131230950;
        public static final int description = 2131230810;
        public static final int progress_bar = 2131230880;
        public static final int time_remaining = 2131230949;
        public static final int notificationLayout = 2131230863;
        public static final int cancel_button = 2131230792;
        public static final int listViewOptions = 2131230849;
        public static final int listview_item_text = 2131230851;
        public static final int message = 2131230853;
    }

    public static final class drawable {
        private drawable() {}

        public static final int splashlogo1410 = 2131165310;
        public static final int notify_panel_notification_icon_bg = 2131165309;
    }

    public static final class layout {
        private layout() {}

        public static final int status_bar_ongoing_event_progress_bar = 2131427385;
        public static final int bottom_sheet_modal = 2131427356;
        public static final int listview_layout = 2131427372;
        public static final int main = 2131427373;
    }

    public static final class string {
        private string() {}

        public static final int state_connecting = 2131558458;
        public static final int kilobytes_per_second = 2131558447;
        public static final int time_remaining = 2131558487;
        public static final int state_completed = 2131558457;
        public static final int state_failed_fetching_url = 2131558462;
        public static final int text_paused_cellular_2 = 2131558483;
        public static final int text_validation_failed = 2131558485;
        public static final int time_remaining_notification = 2131558488;
        public static final int state_failed_unlicensed = 2131558464;
        public static final int state_paused_network_unavailable = 2131558469;
        public static final int state_failed_cancelled = 2131558461;
        public static final int text_paused_cellular = 2131558482;
        public static final int notification_download_complete = 2131558449;
        public static final int state_idle = 2131558466;
        public static final int state_fetching_url = 2131558465;
        public static final int text_verifying_download = 2131558486;
        public static final int text_button_pause = 2131558478;
        public static final int state_failed_sdcard_full = 2131558463;
        public static final int text_button_resume_cellular = 2131558480;
        public static final int state_paused_network_setup_failure = 2131558468;
        public static final int state_paused_sdcard_unavailable = 2131558471;
        public static final int state_unknown = 2131558474;
        public static final int state_paused_by_request = 2131558467;
        public static final int text_validation_complete = 2131558484;
        public static final int state_paused_roaming = 2131558470;
        public static final int text_button_cancel = 2131558476;
        public static final int notification_download_failed = 2131558450;
        public static final int state_downloading = 2131558459;
        public static final int text_button_wifi_settings = 2131558481;
        public static final int state_failed = 2131558460;
        public static final int text_button_cancel_verify = 2131558477;
        public static final int text_button_resume = 2131558479;
        public static final int state_paused_wifi_disabled = 2131558472;
        public static final int app_name = 2131558438;
        public static final int state_paused_wifi_unavailable = 2131558473;
    }

    public static final class style {
        private style() {}

        public static final int NotificationTextSecondary = 2131624137;
        public static final int Theme_PrisaNia_NativeActionSheet_Transparent_NoActionBar = 2131624277;
        public static final int NotificationText = 2131624136;
        public static final int NotificationTextShadow = 2131624138;
        public static final int NotificationTitle = 2131624139;
        public static final int ButtonBackground = 2131624132;
    }

}
